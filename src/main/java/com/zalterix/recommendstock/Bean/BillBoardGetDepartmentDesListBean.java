/*
 * Groups a department's detail rows into two lists of BillBoardGetDepartmentDesBean, current_data
 * and month_data, next to an error_code string.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetDepartmentDesListBean {

    /**
     * Kept as a string, so compare it with equals, not ==.
     */
    private String error_code;
    /**
     * Each list is null until its setter runs and is returned as the same object, not a copy.
     */
    private List<BillBoardGetDepartmentDesBean> current_data;
    private List<BillBoardGetDepartmentDesBean> month_data;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public List<BillBoardGetDepartmentDesBean> getCurrent_data() {
        return current_data;
    }

    public void setCurrent_data(List<BillBoardGetDepartmentDesBean> current_data) {
        this.current_data = current_data;
    }

    public List<BillBoardGetDepartmentDesBean> getMonth_data() {
        return month_data;
    }

    public void setMonth_data(List<BillBoardGetDepartmentDesBean> month_data) {
        this.month_data = month_data;
    }
}
