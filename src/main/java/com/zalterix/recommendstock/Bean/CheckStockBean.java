/*
 * Carries two string fields, issave and sign, which the accessors store and return without any
 * conversion or check.
 */
package com.zalterix.recommendstock.Bean;

public class CheckStockBean {

	private String issave;
	
	private String sign;

	public String getIssave() {
		return issave;
	}

	public void setIssave(String issave) {
		this.issave = issave;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	} 
	
	
}
