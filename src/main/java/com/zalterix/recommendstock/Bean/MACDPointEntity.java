/*
 * Holds one chart position for the MACD panel: the DIF, DEA and MACD values, the screen PointF
 * where each is drawn, and a ZeroPoint. It only stores what a caller sets and does no computation
 * or coordinate mapping.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

/**
 * MACD坐标点实体类
 */
public class MACDPointEntity {
    private double DIF, DEA, MACD;
    /**
     * ZeroPoint has no value field of its own. It is stored and returned like the other points,
     * and all four points stay null until set.
     */
    private PointF DIFPoint, DEAPoint, MACDPoint,ZeroPoint;

    public double getDEA() {
        return DEA;
    }

    public void setDEA(double DEA) {
        this.DEA = DEA;
    }

    public PointF getDEAPoint() {
        return DEAPoint;
    }

    public void setDEAPoint(PointF DEAPoint) {
        this.DEAPoint = DEAPoint;
    }

    public double getDIF() {
        return DIF;
    }

    public void setDIF(double DIF) {
        this.DIF = DIF;
    }

    public PointF getDIFPoint() {
        return DIFPoint;
    }

    public void setDIFPoint(PointF DIFPoint) {
        this.DIFPoint = DIFPoint;
    }

    public double getMACD() {
        return MACD;
    }

    public void setMACD(double MACD) {
        this.MACD = MACD;
    }

    public PointF getMACDPoint() {
        return MACDPoint;
    }

    public void setMACDPoint(PointF MACDPoint) {
        this.MACDPoint = MACDPoint;
    }

    public PointF getZeroPoint() {
        return ZeroPoint;
    }

    public void setZeroPoint(PointF ZeroPoint) {
        this.ZeroPoint = ZeroPoint;
    }
}
