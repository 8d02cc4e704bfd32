/*
 * Pairs one CCI14 value with the PointF where it is drawn; both fields are plain values that start
 * unset.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

public class CCIPointEntity {

	private double CCI14;
	private PointF CCI14Point;
	public double getCCI14() {
		return CCI14;
	}
	public void setCCI14(double cCI14) {
		CCI14 = cCI14;
	}
	public PointF getCCI14Point() {
		return CCI14Point;
	}
	public void setCCI14Point(PointF cCI14Point) {
		CCI14Point = cCI14Point;
	}
	
	

}
