/*
 * Pairs a sign string with a typed list of StockTagOneBean entries, exposed through plain getters
 * and setters that store the list itself.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class StockTagBean {

   private String sign;
   private List<StockTagOneBean> arr;

    public List<StockTagOneBean> getArr() {
        return arr;
    }

    public void setArr(List<StockTagOneBean> arr) {
        this.arr = arr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
