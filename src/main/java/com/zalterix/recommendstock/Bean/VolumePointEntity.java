/*
 * Holds one bar's volume figures together with PointF positions: the raw volume, fields named for
 * MA5 and MA10 averages, nColor, a start point and a turnover string. All members are plain
 * getters and setters, so nothing keeps a point consistent with its number.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

public class VolumePointEntity {
    private int nColor;
    private long volume;
    /**
     * The four PointF fields stay null until set, while volume and the two averages default to 0.
     */
    private PointF startPoint;
    private PointF volumePoint;
    private PointF volumeMA5Point;
    private PointF volumeMA10Point;
    private double volumeMA5;
    private double volumeMA10;
    /**
     * turnover is a string while the other figures are numeric, so callers must parse it before
     * any arithmetic.
     */
    private String turnover;

    public int getnColor() {
        return nColor;
    }

    public void setnColor(int nColor) {
        this.nColor = nColor;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public PointF getVolumePoint() {
        return volumePoint;
    }

    public void setVolumePoint(PointF volumePoint) {
        this.volumePoint = volumePoint;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(PointF startPoint) {
        this.startPoint = startPoint;
    }

    public PointF getVolumeMA5Point() {
        return volumeMA5Point;
    }

    public void setVolumeMA5Point(PointF volumeMA5Point) {
        this.volumeMA5Point = volumeMA5Point;
    }

    public PointF getVolumeMA10Point() {
        return volumeMA10Point;
    }

    public void setVolumeMA10Point(PointF volumeMA10Point) {
        this.volumeMA10Point = volumeMA10Point;
    }

    public double getVolumeMA5() {
        return volumeMA5;
    }

    public void setVolumeMA5(double volumeMA5) {
        this.volumeMA5 = volumeMA5;
    }

    public double getVolumeMA10() {
        return volumeMA10;
    }

    public void setVolumeMA10(double volumeMA10) {
        this.volumeMA10 = volumeMA10;
    }

    public String getTurnover() {
        return turnover;
    }

    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }
}
