/*
 * Adds a single guess_no string to BaseBean, read and written through plain accessors.
 */
package com.zalterix.recommendstock.Bean;

public class GuestNoBean extends BaseBean{

	
	private String guess_no;

	public String getGuess_no() {
		return guess_no;
	}

	public void setGuess_no(String guess_no) {
		this.guess_no = guess_no;
	}
	
	
}
