/*
 * Holds the bound phone, the bound email and a sign as strings, plus a share_energy count.
 */
package com.zalterix.recommendstock.Bean;

public class IsBindingedBean {

	private  String binding_phone;
	private  String binding_Email;
	private String sign;
	/**
	 * share_energy is a boxed Integer, so it can be null; unboxing a null into an int throws
	 * NullPointerException, so check it before any arithmetic.
	 */
	private Integer share_energy;
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getBinding_phone() {
		return binding_phone;
	}
	public void setBinding_phone(String binding_phone) {
		this.binding_phone = binding_phone;
	}
	public String getBinding_Email() {
		return binding_Email;
	}
	public void setBinding_Email(String binding_Email) {
		this.binding_Email = binding_Email;
	}
	public Integer getShare_energy() {
		return share_energy;
	}
	public void setShare_energy(Integer share_energy) {
		this.share_energy = share_energy;
	}
	
	
}
