/*
 * Holds one row of a billboard concern list: a stock's name, its code and a counts value, all kept
 * as strings with plain getters and setters.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetConcernBean {

    private String stock_name;
    private String stock_code;
    /**
     * A string, not a number, so any arithmetic on it needs parsing first.
     */
    private String counts;

    public String getStock_name() {
        return stock_name;
    }

    public void setStock_name(String stock_name) {
        this.stock_name = stock_name;
    }

    public String getStock_code() {
        return stock_code;
    }

    public void setStock_code(String stock_code) {
        this.stock_code = stock_code;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }
}
