/*
 * Holds a status sign and the list of ChannelItem entries, each carrying a channel's name, order
 * and selected flag.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class ChannelBean {

    private String sign;
    private List<ChannelItem> arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<ChannelItem> getArr() {
        return arr;
    }

    public void setArr(List<ChannelItem> arr) {
        this.arr = arr;
    }
}
