/*
 * Groups three ExponentObject entries, szArr, ssArr and cyArr, with a sign string. Each
 * ExponentObject keeps color, increase, exponent and percent as raw strings, so any numeric use
 * needs parsing by the reader. All four references are null until their setters run.
 */
package com.zalterix.recommendstock.Bean;

public class ExponentBean {

	private String sign;
	
	private ExponentObject szArr;
	private ExponentObject ssArr;
	private ExponentObject cyArr;
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	

	public ExponentObject getSzArr() {
		return szArr;
	}

	public void setSzArr(ExponentObject szArr) {
		this.szArr = szArr;
	}

	public ExponentObject getSsArr() {
		return ssArr;
	}

	public void setSsArr(ExponentObject ssArr) {
		this.ssArr = ssArr;
	}

	public ExponentObject getCyArr() {
		return cyArr;
	}

	public void setCyArr(ExponentObject cyArr) {
		this.cyArr = cyArr;
	}

	/**
	 * As a non-static inner class, every instance is tied to an enclosing ExponentBean; building
	 * one by hand needs an outer instance, as in bean.new ExponentObject().
	 */
	public class ExponentObject{
		
		/**
		 * None of the four strings is validated or converted here.
		 */
		private String color;
		private String increase;
		private String exponent;
		private String percent;
		
		
		
		public String getColor() {
			return color;
		}

		public void setColor(String color) {
			this.color = color;
		}

		public String getIncrease() {
			return increase;
		}

		public void setIncrease(String increase) {
			this.increase = increase;
		}

		public String getExponent() {
			return exponent;
		}

		public void setExponent(String exponent) {
			this.exponent = exponent;
		}

		public String getPercent() {
			return percent;
		}

		public void setPercent(String percent) {
			this.percent = percent;
		}

		
	}
}
