package com.zalterix.recommendstock.Bean;

import java.util.List;

/**
 * error_msg holds the trading dates (yyyy-MM-dd), newest first, not message text.
 */
public class BillBoardGetTimeBean {

    private String error_code;
    private List<String> error_msg;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public List<String> getError_msg() {
        return error_msg;
    }

    public void setError_msg(List<String> error_msg) {
        this.error_msg = error_msg;
    }
}
