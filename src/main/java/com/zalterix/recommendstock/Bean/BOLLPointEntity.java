/*
 * Plain holder pairing each Bollinger band's value with a PointF for it; setters store references
 * as given, so the PointF objects are shared with whoever passed them in.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

/**
 * 布林指标的点对象
 */
public class BOLLPointEntity {
    private PointF LOWERPoint;// 下轨线数据
    private PointF UPERPoint;// 上轨线数据
    private PointF MIAPoint;// 中轨线数据
    /**
     * The three doubles start at 0.0 and the PointF fields at null until their setters run.
     */
    private double MIA,UPER,LOWER;//中轨线数据，上轨，下轨

    public PointF getLOWERPoint() {
        return LOWERPoint;
    }

    public void setLOWERPoint(PointF LOWERPoint) {
        this.LOWERPoint = LOWERPoint;
    }

    public PointF getUPERPoint() {
        return UPERPoint;
    }

    public void setUPERPoint(PointF UPERPoint) {
        this.UPERPoint = UPERPoint;
    }

    public PointF getMIAPoint() {
        return MIAPoint;
    }

    public void setMIAPoint(PointF MIAPoint) {
        this.MIAPoint = MIAPoint;
    }

    public double getMIA() {
        return MIA;
    }

    public void setMIA(double MIA) {
        this.MIA = MIA;
    }

    public double getUPER() {
        return UPER;
    }

    public void setUPER(double UPER) {
        this.UPER = UPER;
    }

    public double getLOWER() {
        return LOWER;
    }

    public void setLOWER(double LOWER) {
        this.LOWER = LOWER;
    }
}
