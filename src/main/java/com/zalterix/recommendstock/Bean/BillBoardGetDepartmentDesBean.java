/*
 * Holds one stock row of a department's billboard detail: name, code, buying and selling amounts,
 * a creation time and chgradio, all as strings. Serializable lets rows pass through Java
 * serialization, and every field is a String, which serializes as is.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;

public class BillBoardGetDepartmentDesBean implements Serializable {

    private String stock_name;
    private String stock_code;
    /**
     * Amounts are text; compare or sum them only after parsing, since string order differs from
     * numeric order ("9" sorts after "10").
     */
    private String buying_amount;
    private String selling_amount;
    /**
     * Kept as text; no date parsing happens here.
     */
    private String create_time;
    /**
     * Held as text like the other fields; this class does no formatting.
     */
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

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getChgradio() {
        return chgradio;
    }

    public void setChgradio(String chgradio) {
        this.chgradio = chgradio;
    }
}
