/*
 * Holds a status sign and a list of NewsBean items; both are null until their setters run.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class NewsArrBean {

    private String sign;
    private List<NewsBean> arr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<NewsBean> getArr() {
        return arr;
    }

    public void setArr(List<NewsBean> arr) {
        this.arr = arr;
    }
}
