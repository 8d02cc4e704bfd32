/*
 * Holds a single status string; getSign returns whatever was last set, and null before any set.
 */
package com.zalterix.recommendstock.Bean;

/**
 * Status-only reply: sign "1" means success.
 */
public class BaseBean {

    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
