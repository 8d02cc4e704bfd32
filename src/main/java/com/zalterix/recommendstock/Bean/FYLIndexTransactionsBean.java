/*
 * Carries two lists of FYLIndexObject rows, transactionArr and holdArr, plus a sign string. Both
 * lists use one row type, so a row has the same fields whichever list it sits in: date, trading
 * type, stock code and name, volume and margin. The outer class and its row class both implement
 * Serializable, so the whole structure can be serialized together.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class FYLIndexTransactionsBean implements Serializable{

	private String sign;
	/**
	 * The getters return the stored lists themselves, not copies, so changes made through them are
	 * seen by every holder of this bean.
	 */
	private List<FYLIndexObject> transactionArr;
	private List<FYLIndexObject> holdArr;
	
	
	
	public List<FYLIndexObject> getTransactionArr() {
		return transactionArr;
	}



	public void setTransactionArr(List<FYLIndexObject> transactionArr) {
		this.transactionArr = transactionArr;
	}



	public String getSign() {
		return sign;
	}



	public void setSign(String sign) {
		this.sign = sign;
	}



	public List<FYLIndexObject> getHoldArr() {
		return holdArr;
	}



	public void setHoldArr(List<FYLIndexObject> holdArr) {
		this.holdArr = holdArr;
	}



	/**
	 * As a non-static inner class, each row keeps a hidden reference to its enclosing bean, so
	 * serializing a single row also serializes that bean.
	 */
	public class FYLIndexObject implements Serializable{

		private String dateTime;
		/**
		 * trading_type is a string code, so compare it with equals rather than ==.
		 */
		private String trading_type;//交易类型:0空，1多
		private String stock_no;//股票编号
		/**
		 * Volume and margin are strings as well and must be parsed before any arithmetic.
		 */
		private String trading_volume;//交易量（输入模拟量）
		private String stock_name;//股票名称
		private String margin;//保证金
		
		public String getMargin() {
			return margin;
		}

		public void setMargin(String margin) {
			this.margin = margin;
		}

		public String getStock_no() {
			return stock_no;
		}

		public void setStock_no(String stock_no) {
			this.stock_no = stock_no;
		}

		public String getStock_name() {
			return stock_name;
		}

		public void setStock_name(String stock_name) {
			this.stock_name = stock_name;
		}

		public String getTrading_type() {
			return trading_type;
		}
		
		public void setTrading_type(String trading_type) {
			this.trading_type = trading_type;
		}
		
		public String getTrading_volume() {
			return trading_volume;
		}
		
		public void setTrading_volume(String trading_volume) {
			this.trading_volume = trading_volume;
		}
		
		
		public String getDateTime() {
			return dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

	}
	
	
	
}
