package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetTDataBean {

	private String error_code;
	/**
	 * error_msg holds the BillBoardGetTBean rows, not message text; null until set.
	 */
	private List<BillBoardGetTBean> error_msg;
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public List<BillBoardGetTBean> getError_msg() {
		return error_msg;
	}
	public void setError_msg(List<BillBoardGetTBean> error_msg) {
		this.error_msg = error_msg;
	}
	
	
}
