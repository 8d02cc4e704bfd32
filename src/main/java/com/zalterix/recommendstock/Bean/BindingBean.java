/*
 * Holds a status sign and a msg string from a binding reply, stored and returned unchanged.
 */
package com.zalterix.recommendstock.Bean;

public class BindingBean {

    private String sign;
    private String msg;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
