/*
 * Section wrapper, the type of both the TData and unusualData fields in BillBoardGetOverViewBean,
 * pairing an error_code string with a list of BillBoardGetOverViewDepartmentBean rows.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetTDataBean {

	private String error_code;
	/**
	 * error_msg holds the BillBoardGetOverViewDepartmentBean rows, not message text; null until set.
	 */
	private List<BillBoardGetOverViewDepartmentBean> error_msg;
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public List<BillBoardGetOverViewDepartmentBean> getError_msg() {
		return error_msg;
	}
	public void setError_msg(List<BillBoardGetOverViewDepartmentBean> error_msg) {
		this.error_msg = error_msg;
	}
	
	
}
