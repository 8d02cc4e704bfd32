/*
 * Plain record for one stock row: change ratio, count, department codes, purchase amount, stock
 * code and name. Each is held as a String and stored unchanged by its setter.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetStockBean {

	private String chgradio;
	/**
	 * counts and purchase_amount stay text; numeric sorting or totals need parsing first.
	 */
	private String counts;
	/**
	 * department_codes is one String, not a list.
	 */
	private String department_codes;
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
	public String getDepartment_codes() {
		return department_codes;
	}
	public void setDepartment_codes(String department_codes) {
		this.department_codes = department_codes;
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
