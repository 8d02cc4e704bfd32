/*
 * Response wrapper with an error_code string and the BillBoardGetInstitutionBean rows stored in
 * error_msg, not message text; both fields are null until set.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class BillBoardGetInstitutionListBean {

	private String error_code;
	private List<BillBoardGetInstitutionBean> error_msg;
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public List<BillBoardGetInstitutionBean> getError_msg() {
		return error_msg;
	}
	public void setError_msg(List<BillBoardGetInstitutionBean> error_msg) {
		this.error_msg = error_msg;
	}
	
	
}
