/*
 * Holds three leaderboard lists, d180Arr, d30Arr and d60Arr, with a sign string, and can be
 * serialized as a whole.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class FYLeaderBoardBean implements Serializable{

	/**
	 * Each list is null until its setter runs, and its getter returns that same list instance
	 * rather than a copy.
	 */
	private List<FYLeaderBoardObject> d180Arr;
	
	private List<FYLeaderBoardObject> d30Arr;
	
	private List<FYLeaderBoardObject> d60Arr;
	
	private String sign;

	public List<FYLeaderBoardObject> getD180Arr() {
		return d180Arr;
	}

	public void setD180Arr(List<FYLeaderBoardObject> d180Arr) {
		this.d180Arr = d180Arr;
	}

	public List<FYLeaderBoardObject> getD30Arr() {
		return d30Arr;
	}

	public void setD30Arr(List<FYLeaderBoardObject> d30Arr) {
		this.d30Arr = d30Arr;
	}

	public List<FYLeaderBoardObject> getD60Arr() {
		return d60Arr;
	}

	public void setD60Arr(List<FYLeaderBoardObject> d60Arr) {
		this.d60Arr = d60Arr;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	

	
}
