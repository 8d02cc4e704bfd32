/*
 * Plain record for one stock row: change ratio, count, parent_ids, purchase amount, stock code and
 * name, all kept as Strings.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetInstitutionBean {

	private String chgradio;
	/**
	 * counts and purchase_amount are text, so numeric use needs parsing.
	 */
	private String counts;
	/**
	 * parent_ids is a single String even though the name is plural; splitting it, if needed, is
	 * left to callers.
	 */
	private String parent_ids;
	private String purchase_amount;
	private String stock_code;
	private String stock_name;
	public String getChgradio() {
		return chgradio;
	}
	public void setChgradio(String chgradio) {
		this.chgradio = chgradio;
	}
	public String getCounts() {
		return counts;
	}
	public void setCounts(String counts) {
		this.counts = counts;
	}
	public String getParent_ids() {
		return parent_ids;
	}
	public void setParent_ids(String parent_ids) {
		this.parent_ids = parent_ids;
	}
	public String getPurchase_amount() {
		return purchase_amount;
	}
	public void setPurchase_amount(String purchase_amount) {
		this.purchase_amount = purchase_amount;
	}
	public String getStock_code() {
		return stock_code;
	}
	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}
	public String getStock_name() {
		return stock_name;
	}
	public void setStock_name(String stock_name) {
		this.stock_name = stock_name;
	}
	
	
}
