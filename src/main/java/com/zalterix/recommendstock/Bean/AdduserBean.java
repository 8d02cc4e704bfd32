/*
 * Mutable holder for one user's record: twelve String fields, each with a plain getter and setter
 * and no checks, so any value, including null, is stored as given. Switch, state and date values
 * are all text, so any parsing or comparison happens in the calling code.
 */
package com.zalterix.recommendstock.Bean;

public class AdduserBean {
	/**
	 * Every field starts as null until its setter runs; the accessor pair
	 * getLatesDate/setLatesDate keeps the spelling latesDate, so JavaBean-style introspection sees
	 * a property of exactly that name.
	 */
	private String latesDate;
	private String sign;
	private String buystate;
	/**
	 * Underscore names carry into the accessors, as in getBuy_teacher_state, so any name-based
	 * mapping must use the underscored form.
	 */
	private String buy_teacher_state;
	private String buy_apns_state;
	private String transaction_id_apns;
	private String transaction_id;
	private String transaction_id_teacher;
	/**
	 * The three switch fields hold text, not booleans, so any on/off check is a string comparison
	 * done by callers.
	 */
	private String apns_switch;
	private String darkhorse_switch;
	private String stocknotice_switch;
	private String userNo;
	
	public String getStocknotice_switch() {
		return stocknotice_switch;
	}
	public void setStocknotice_switch(String stocknotice_switch) {
		this.stocknotice_switch = stocknotice_switch;
	}
	public String getUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	public String getBuy_teacher_state() {
		return buy_teacher_state;
	}
	public void setBuy_teacher_state(String buy_teacher_state) {
		this.buy_teacher_state = buy_teacher_state;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getBuystate() {
		return buystate;
	}
	public void setBuystate(String buystate) {
		this.buystate = buystate;
	}
	public String getBuy_apns_state() {
		return buy_apns_state;
	}
	public void setBuy_apns_state(String buy_apns_state) {
		this.buy_apns_state = buy_apns_state;
	}
	public String getTransaction_id_apns() {
		return transaction_id_apns;
	}
	public void setTransaction_id_apns(String transaction_id_apns) {
		this.transaction_id_apns = transaction_id_apns;
	}
	public String getTransaction_id() {
		return transaction_id;
	}
	public void setTransaction_id(String transaction_id) {
		this.transaction_id = transaction_id;
	}
	
	public String getTransaction_id_teacher() {
		return transaction_id_teacher;
	}
	public void setTransaction_id_teacher(String transaction_id_teacher) {
		this.transaction_id_teacher = transaction_id_teacher;
	}
	public String getLatesDate() {
		return latesDate;
	}
	public void setLatesDate(String latesDate) {
		this.latesDate = latesDate;
	}
	public String getApns_switch() {
		return apns_switch;
	}
	public void setApns_switch(String apns_switch) {
		this.apns_switch = apns_switch;
	}
	public String getDarkhorse_switch() {
		return darkhorse_switch;
	}
	public void setDarkhorse_switch(String darkhorse_switch) {
		this.darkhorse_switch = darkhorse_switch;
	}
}
