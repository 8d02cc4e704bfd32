/*
 * Top-level response that gathers four sections (concern, cooperation, TData and unusualData)
 * under one error_code. Each section object carries its own error_code and row list, so a caller
 * checks the outer code and then each section.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetOverViewBean {

	private BillBoardGetConcernDataBean concernData;
	private BillBoardGetCooperationDataBean cooperationData;
	private String error_code;
	/**
	 * TData and unusualData share one type, BillBoardGetTDataBean.
	 */
	private BillBoardGetTDataBean TData;
	private BillBoardGetTDataBean unusualData;
	public BillBoardGetConcernDataBean getConcernData() {
		return concernData;
	}
	public void setConcernData(BillBoardGetConcernDataBean concernData) {
		this.concernData = concernData;
	}
	public BillBoardGetCooperationDataBean getCooperationData() {
		return cooperationData;
	}
	public void setCooperationData(BillBoardGetCooperationDataBean cooperationData) {
		this.cooperationData = cooperationData;
	}
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	public BillBoardGetTDataBean getTData() {
		return TData;
	}
	public void setTData(BillBoardGetTDataBean tData) {
		// Parameter tData differs from field TData only in case, so this assignment writes the
		// field without needing this.
		TData = tData;
	}
	public BillBoardGetTDataBean getUnusualData() {
		return unusualData;
	}
	public void setUnusualData(BillBoardGetTDataBean unusualData) {
		this.unusualData = unusualData;
	}
	
	
	
}
