/*
 * Holds a sign string and a list of OtherBuyWayItemBean entries. getArr returns the stored list
 * itself, which is null until setArr is called.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class OtherBuyWayBean implements Serializable{
    private String sign;
    private List<OtherBuyWayItemBean> arr;

    public String getSign() {
        return sign;
    }

    public List<OtherBuyWayItemBean> getArr() {
        return arr;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setArr(List<OtherBuyWayItemBean> arr) {
        this.arr = arr;
    }
}
