/*
 * Holds one dated record of give, transfer, total_give and dividend amounts as doubles, plus a
 * canFindData flag. The numeric fields default to 0.0 until set, so a zero cannot be told apart
 * from a value that was never supplied. The date stays a string and is never parsed here.
 */
package com.zalterix.recommendstock.Bean;

public class ExDividendArrBean {

	private double give;
	
	private double transfer;
	
	private String date;
	
	private double total_give;
	
	private double dividend;
	
	/**
	 * Starts false, so a new record reports no data until a caller sets it true.
	 */
	private boolean canFindData=false;

	public double getGive() {
		return give;
	}

	public void setGive(double give) {
		this.give = give;
	}

	public double getTransfer() {
		return transfer;
	}

	public void setTransfer(double transfer) {
		this.transfer = transfer;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public double getTotal_give() {
		return total_give;
	}

	public void setTotal_give(double total_give) {
		this.total_give = total_give;
	}

	public double getDividend() {
		return dividend;
	}

	public void setDividend(double dividend) {
		this.dividend = dividend;
	}

	public boolean isCanFindData() {
		return canFindData;
	}

	public void setCanFindData(boolean canFindData) {
		this.canFindData = canFindData;
	}
	
	
}
