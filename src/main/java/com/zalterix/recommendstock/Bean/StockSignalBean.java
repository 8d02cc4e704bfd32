/*
 * Pairs a sign string with a typed list of StockOneSignalBean entries. The getters and setters
 * pass the list through as it is, without copying.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class StockSignalBean {

    private String sign;
    private List <StockOneSignalBean> arr;

    public List<StockOneSignalBean> getArr() {
        return arr;
    }

    public void setArr(List<StockOneSignalBean> arr) {
        this.arr = arr;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
