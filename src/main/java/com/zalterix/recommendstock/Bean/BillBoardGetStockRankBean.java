/*
 * Collects three stock lists (buyingData, chgradioData and cognateData) under one outer
 * error_code. Each BillBoardGetStockListBean carries its own error_code, so callers can check the
 * outer code and each list separately.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetStockRankBean {

	private BillBoardGetStockListBean buyingData;
	private BillBoardGetStockListBean chgradioData;
	/**
	 * Any of the three lists is null until its setter runs.
	 */
	private BillBoardGetStockListBean cognateData;
	private String error_code;
	public BillBoardGetStockListBean getBuyingData() {
		return buyingData;
	}
	public void setBuyingData(BillBoardGetStockListBean buyingData) {
		this.buyingData = buyingData;
	}
	public BillBoardGetStockListBean getChgradioData() {
		return chgradioData;
	}
	public void setChgradioData(BillBoardGetStockListBean chgradioData) {
		this.chgradioData = chgradioData;
	}
	public BillBoardGetStockListBean getCognateData() {
		return cognateData;
	}
	public void setCognateData(BillBoardGetStockListBean cognateData) {
		this.cognateData = cognateData;
	}
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	
	
}
