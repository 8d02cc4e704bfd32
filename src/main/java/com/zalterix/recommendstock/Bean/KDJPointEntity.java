/*
 * Pairs each of the K, D and J values with the PointF where it is plotted; the six fields are
 * independent and are set one at a time.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

public class KDJPointEntity {
	private double k;
	/**
	 * PointF holds float coordinates while the values are doubles; nothing in this class converts
	 * between them.
	 */
	private PointF kPoint;
	private double d;
	private PointF dPoint;
	private double j;
	private PointF jPoint;
	public double getD() {
		return d;
	}
	public void setD(double d) {
		this.d = d;
	}
	public PointF getdPoint() {
		return dPoint;
	}
	public void setdPoint(PointF dPoint) {
		this.dPoint = dPoint;
	}
	public double getJ() {
		return j;
	}
	public void setJ(double j) {
		this.j = j;
	}
	public PointF getjPoint() {
		return jPoint;
	}
	public void setjPoint(PointF jPoint) {
		this.jPoint = jPoint;
	}
	public double getK() {
		return k;
	}
	public void setK(double k) {
		this.k = k;
	}
	public PointF getkPoint() {
		return kPoint;
	}
	public void setkPoint(PointF kPoint) {
		this.kPoint = kPoint;
	}

	
}
