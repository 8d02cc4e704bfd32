/*
 * Plain record describing one stock entry with twelve String fields: buying and selling amounts,
 * change ratio, closing price, department code and name, market equity, purchase amount, reason,
 * sale type, stock code and turnover rate. Setters store each value as given, and no field is
 * checked or converted.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetStockDesBean {

	/**
	 * Every field is null until its setter runs.
	 */
	private String buying_amount;
	private String chgradio;
	/**
	 * Prices, ratios and amounts are all Strings here, so any arithmetic or numeric comparison
	 * first needs parsing by the caller. The caller must also handle null or non-numeric text.
	 */
	private String close_price;
	private String department_code;
	private String department_name;
	private String market_equity;
	private String purchase_amount;
	private String reason;
	/**
	 * sale_type is free text in this class; nothing restricts it to a fixed set of values.
	 */
	private String sale_type;
	private String selling_amount;
	private String stock_code;
	private String turnover_rate;
	public String getBuying_amount() {
		return buying_amount;
	}
	public void setBuying_amount(String buying_amount) {
		this.buying_amount = buying_amount;
	}
	public String getChgradio() {
		return chgradio;
	}
	public void setChgradio(String chgradio) {
		this.chgradio = chgradio;
	}
	public String getClose_price() {
		return close_price;
	}
	public void setClose_price(String close_price) {
		this.close_price = close_price;
	}
	public String getDepartment_code() {
		return department_code;
	}
	public void setDepartment_code(String department_code) {
		this.department_code = department_code;
	}
	public String getDepartment_name() {
		return department_name;
	}
	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}
	public String getMarket_equity() {
		return market_equity;
	}
	public void setMarket_equity(String market_equity) {
		this.market_equity = market_equity;
	}
	public String getPurchase_amount() {
		return purchase_amount;
	}
	public void setPurchase_amount(String purchase_amount) {
		this.purchase_amount = purchase_amount;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getSale_type() {
		return sale_type;
	}
	public void setSale_type(String sale_type) {
		this.sale_type = sale_type;
	}
	public String getSelling_amount() {
		return selling_amount;
	}
	public void setSelling_amount(String selling_amount) {
		this.selling_amount = selling_amount;
	}
	public String getStock_code() {
		return stock_code;
	}
	public void setStock_code(String stock_code) {
		this.stock_code = stock_code;
	}
	public String getTurnover_rate() {
		return turnover_rate;
	}
	public void setTurnover_rate(String turnover_rate) {
		this.turnover_rate = turnover_rate;
	}
	
	
}
