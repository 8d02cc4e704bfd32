/*
 * Plain record for one department row: buying and selling amounts, a count, the department code
 * and name, and stock_codes. All are stored as Strings with no parsing or checks.
 */
package com.zalterix.recommendstock.Bean;

public class BillBoardGetDepartmentBean {
	private String buying_amount;
	/**
	 * counts is text, so any numeric sort or sum needs parsing by the caller first.
	 */
	private String counts;
	private String department_code;
	private String department_name;
	private String selling_amount;
	/**
	 * stock_codes is one String rather than a list.
	 */
	private String stock_codes;
	public String getBuying_amount() {
		return buying_amount;
	}
	public void setBuying_amount(String buying_amount) {
		this.buying_amount = buying_amount;
	}
	public String getCounts() {
		return counts;
	}
	public void setCounts(String counts) {
		this.counts = counts;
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
	public String getSelling_amount() {
		return selling_amount;
	}
	public void setSelling_amount(String selling_amount) {
		this.selling_amount = selling_amount;
	}
	public String getStock_codes() {
		return stock_codes;
	}
	public void setStock_codes(String stock_codes) {
		this.stock_codes = stock_codes;
	}
	
	
}
