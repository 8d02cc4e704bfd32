/*
 * Bundles two institution lists, buyingData and cognateData, with an outer error_code. Each
 * BillBoardGetInstitutionListBean also has its own error_code, so a result can be checked at both
 * levels.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetInstitutionRankBean {

	private BillBoardGetInstitutionListBean buyingData;
	private BillBoardGetInstitutionListBean cognateData;
	private String error_code;
	public BillBoardGetInstitutionListBean getBuyingData() {
		return buyingData;
	}
	public void setBuyingData(BillBoardGetInstitutionListBean buyingData) {
		this.buyingData = buyingData;
	}
	public BillBoardGetInstitutionListBean getCognateData() {
		return cognateData;
	}
	public void setCognateData(BillBoardGetInstitutionListBean cognateData) {
		this.cognateData = cognateData;
	}
	public String getError_code() {
		return error_code;
	}
	public void setError_code(String error_code) {
		this.error_code = error_code;
	}
	
	
}
