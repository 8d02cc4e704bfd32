/*
 * Carries four string fields, sign, stock_content, stock_date and exchangeRate, through plain
 * getters and setters with no parsing or checks.
 */
package com.zalterix.recommendstock.Bean;

public class StockDayDateBean {

    private String sign;
    private String stock_content;
    /**
     * The date is kept as a string, so any ordering or date arithmetic needs the caller to parse
     * it first.
     */
    private String stock_date;
    private String exchangeRate;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getStock_content() {
        return stock_content;
    }

    public void setStock_content(String stock_content) {
        this.stock_content = stock_content;
    }

    public String getStock_date() {
        return stock_date;
    }

    public void setStock_date(String stock_date) {
        this.stock_date = stock_date;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
}
