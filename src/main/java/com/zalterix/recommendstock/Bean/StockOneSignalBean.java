/*
 * Holds one trading signal of a stock as a date string and a type string, with no parsing.
 */
package com.zalterix.recommendstock.Bean;

public class StockOneSignalBean {

    private String date;
    private String type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
