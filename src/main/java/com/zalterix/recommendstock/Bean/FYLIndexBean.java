/*
 * Carries one set of profit statistics, including day, month, quarter and overall figures,
 * volatility, win rate and order count, together with a description, a creation date and a sign.
 * Every value is a String, so formatting and arithmetic are left to the code that reads it. It
 * implements Serializable, so an instance can be written to an object stream or passed wherever a
 * Serializable is required.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * a field changes it and stops older serialized instances from being read back.
 */
public class FYLIndexBean implements Serializable{


	/**
	 * Each profit value stays null until its setter runs, and no numeric check is made on what is
	 * stored.
	 */
	private String index_day_profit;//日最大收益
	
	private String index_des;//负盈利详细信息(点击收益按钮后显示)
	
	private String index_month_profit;//月最大收益
	
	private String index_overall_profit;//总收益
	
	private String index_quarter_profit;//季度最大收益
	
	/**
	 * Although it is a count, the order quantity is text, so it must be parsed before it is
	 * compared or summed.
	 */
	private String index_order_quantity;//近90天发布策略的次数
	
	private String index_volatility;//收益波动
	
	private String index_profit;//胜率
	
	private String index_creat_date;//创建日期
	
	private String sign;


	public String getIndex_day_profit() {
		return index_day_profit;
	}

	
	public String getIndex_creat_date() {
		return index_creat_date;
	}


	public void setIndex_creat_date(String index_creat_date) {
		this.index_creat_date = index_creat_date;
	}


	public void setIndex_day_profit(String index_day_profit) {
		this.index_day_profit = index_day_profit;
	}

	public String getIndex_des() {
		return index_des;
	}

	public void setIndex_des(String index_des) {
		this.index_des = index_des;
	}

	public String getIndex_month_profit() {
		return index_month_profit;
	}

	public void setIndex_month_profit(String index_month_profit) {
		this.index_month_profit = index_month_profit;
	}

	public String getIndex_order_quantity() {
		return index_order_quantity;
	}

	public void setIndex_order_quantity(String index_order_quantity) {
		this.index_order_quantity = index_order_quantity;
	}


	public String getIndex_overall_profit() {
		return index_overall_profit;
	}


	public void setIndex_overall_profit(String index_overall_profit) {
		this.index_overall_profit = index_overall_profit;
	}


	public String getIndex_profit() {
		return index_profit;
	}


	public void setIndex_profit(String index_profit) {
		this.index_profit = index_profit;
	}


	public String getIndex_quarter_profit() {
		return index_quarter_profit;
	}


	public void setIndex_quarter_profit(String index_quarter_profit) {
		this.index_quarter_profit = index_quarter_profit;
	}


	public String getIndex_volatility() {
		return index_volatility;
	}


	public void setIndex_volatility(String index_volatility) {
		this.index_volatility = index_volatility;
	}


	public String getSign() {
		return sign;
	}


	public void setSign(String sign) {
		this.sign = sign;
	}

	
	
}
