/*
 * Serializable record of one stock row with buying and selling amounts, change ratio, city, and
 * department codes and names. Every value, numeric ones included, is a String, so callers parse
 * amounts themselves.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing
 * fields changes it, and previously serialized instances then stop deserializing.
 */
public class BillBoardGetCooperationBean implements Serializable {

	private String buying_amounts;
	private String chgradio;
	private String city;
	/**
	 * Plural-named fields still hold a single String each, not a list.
	 */
	private String department_codes;
	private String department_names;
	private String selling_amounts;
	private String stock_code;
	private String stock_name;
	public String getBuying_amounts() {
		return buying_amounts;
	}
	public void setBuying_amounts(String buying_amounts) {
		this.buying_amounts = buying_amounts;
	}
	public String getChgradio() {
		return chgradio;
	}
	public void setChgradio(String chgradio) {
		this.chgradio = chgradio;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDepartment_codes() {
		return department_codes;
	}
	public void setDepartment_codes(String department_codes) {
		this.department_codes = department_codes;
	}
	public String getDepartment_names() {
		return department_names;
	}
	public void setDepartment_names(String department_names) {
		this.department_names = department_names;
	}
	public String getSelling_amounts() {
		return selling_amounts;
	}
	public void setSelling_amounts(String selling_amounts) {
		this.selling_amounts = selling_amounts;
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
