/*
 * Wraps a list of ChartDataBean entries with a sign string. The list is stored and returned as the
 * same reference, so every holder sees changes made to it.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class FYLIndexChartBean implements Serializable{

	
	private String sign;
	private List<ChartDataBean> index_linechart;
	
	
	public List<ChartDataBean> getIndex_linechart() {
		return index_linechart;
	}
	public void setIndex_linechart(List<ChartDataBean> index_linechart) {
		this.index_linechart = index_linechart;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	
	
}
