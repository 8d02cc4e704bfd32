/*
 * Response wrapper pairing an error_code string with a list of BillBoardGetConcernBean rows kept
 * in error_msg.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetConcernDataBean {
	private String error_code;
	
	/**
	 * Holds data rows rather than message text; null until set.
	 */
	private List<BillBoardGetConcernBean> error_msg;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public List<BillBoardGetConcernBean> getError_msg() {
		return error_msg;
	}

	public void setError_msg(List<BillBoardGetConcernBean> error_msg) {
		this.error_msg = error_msg;
	}
	
	
	
}
