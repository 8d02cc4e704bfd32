package com.zalterix.recommendstock.Bean;

/**
 * Payment result posted on AppSingleton's bus; msg "1" means paid.
 */
public class PayEvent {

    private String msg;

    public PayEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
