/*
 * Holds one overview row of the billboard as twelve string fields: stock name and code, buying and
 * selling amounts, sale_type, department name and code, the open, close, high and low, and
 * chgradio. Getters and setters only store and return, with no parsing or checks. Serializable
 * lets a row pass through Java serialization.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;

/**
 * One row of the overview's TData or unusualData; in unusualData the stock and price fields hold
 * comma-separated lists aligned by index.
 */
public class BillBoardGetOverViewDepartmentBean implements Serializable {

    /**
     * In an unusualData row, split this on commas and match entries by index with stock_code and
     * the price fields; for example stock_name "A,B" with close "1.2,3.4" means B closed at 3.4.
     */
    private String stock_name;
    private String stock_code;
    private String buying_amount;
    private String selling_amount;
    /**
     * Kept verbatim; this class attaches no meaning to its values.
     */
    private String sale_type;
    private String department_name;
    private String department_code;
    /**
     * Price fields are text; parse them before comparing, since "10.5" sorts before "9.8" as
     * strings.
     */
    private String open;
    private String close;
    private String high;
    private String low;
    private String chgradio;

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

    public String getBuying_amount() {
        return buying_amount;
    }

    public void setBuying_amount(String buying_amount) {
        this.buying_amount = buying_amount;
    }

    public String getSelling_amount() {
        return selling_amount;
    }

    public void setSelling_amount(String selling_amount) {
        this.selling_amount = selling_amount;
    }

    public String getSale_type() {
        return sale_type;
    }

    public void setSale_type(String sale_type) {
        this.sale_type = sale_type;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getDepartment_code() {
        return department_code;
    }

    public void setDepartment_code(String department_code) {
        this.department_code = department_code;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getClose() {
        return close;
    }

    public void setClose(String close) {
        this.close = close;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getChgradio() {
        return chgradio;
    }

    public void setChgradio(String chgradio) {
        this.chgradio = chgradio;
    }
}
