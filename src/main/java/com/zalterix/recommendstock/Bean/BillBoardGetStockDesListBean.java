/*
 * Wraps an error_code string and a list of BillBoardGetStockDesBean rows for a stock's billboard
 * detail.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetStockDesListBean {

    private String error_code;
    /**
     * Null until setData runs; the getter hands back the stored list itself.
     */
    private List<BillBoardGetStockDesBean> data;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public List<BillBoardGetStockDesBean> getData() {
        return data;
    }

    public void setData(List<BillBoardGetStockDesBean> data) {
        this.data = data;
    }
}
