/*
 * Groups two department lists, buyingData and cognateData, under one outer error_code. Each inner
 * BillBoardGetDepartmentListBean carries its own error_code too, so callers can check the outer
 * code and each list's code separately.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetDepartmentRankBean {
	
	private BillBoardGetDepartmentListBean buyingData;
	private BillBoardGetDepartmentListBean cognateData;
	private String error_code;
	public BillBoardGetDepartmentListBean getBuyingData() {
		return buyingData;
	}
	public void setBuyingData(BillBoardGetDepartmentListBean buyingData) {
		this.buyingData = buyingData;
	}
	public BillBoardGetDepartmentListBean getCognateData() {
		return cognateData;
	}
	public void setCognateData(BillBoardGetDepartmentListBean cognateData) {
		this.cognateData = cognateData;
	}
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	
	
}
