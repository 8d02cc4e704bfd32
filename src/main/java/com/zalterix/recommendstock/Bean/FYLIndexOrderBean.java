/*
 * Holds a current time, a due time and a sign, all as strings. The two times are never parsed or
 * compared here.
 */
package com.zalterix.recommendstock.Bean;

public class FYLIndexOrderBean {

	private String nowTime;//当前时间
	
	/**
	 * Both times stay null until their setters run.
	 */
	private String dueTime;//统计时间
	
	private String sign;

	public String getNowTime() {
		return nowTime;
	}

	public void setNowTime(String nowTime) {
		this.nowTime = nowTime;
	}

	public String getDueTime() {
		return dueTime;
	}

	public void setDueTime(String dueTime) {
		this.dueTime = dueTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	
	
	
}
