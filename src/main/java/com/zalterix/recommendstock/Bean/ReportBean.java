/*
 * Holds a status sign and an error string from a report reply, both returned as last set and null
 * before.
 */
package com.zalterix.recommendstock.Bean;

public class ReportBean {

    private String sign;
    private String error;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
