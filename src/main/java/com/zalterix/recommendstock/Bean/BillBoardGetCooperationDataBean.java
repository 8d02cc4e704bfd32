/*
 * Response wrapper holding an error_code string and, under the name error_msg, the list of
 * BillBoardGetCooperationBean rows rather than message text; both are null until set.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetCooperationDataBean {

	private String error_code;
	private List<BillBoardGetCooperationBean> error_msg;
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public List<BillBoardGetCooperationBean> getError_msg() {
		return error_msg;
	}
	public void setError_msg(List<BillBoardGetCooperationBean> error_msg) {
		this.error_msg = error_msg;
	}
	
	
}
