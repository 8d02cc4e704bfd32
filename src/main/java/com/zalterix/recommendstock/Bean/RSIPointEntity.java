/*
 * Holds one bar's three RSI values alongside a PointF position for each, through plain getters and
 * setters with no checks. The numbers and the points are set independently, so nothing keeps a
 * point in step with its value.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

public class RSIPointEntity {
    private double RSI6;
    private double RSI12;
    private double RSI24;

    /**
     * Each PointF stays null until its setter is called, while the doubles default to 0.
     */
    private PointF RSI6Point;
    private PointF RSI12Point;
    private PointF RSI24Point;

    public double getRSI12() {
        return RSI12;
    }

    public void setRSI12(double RSI12) {
        this.RSI12 = RSI12;
    }

    public PointF getRSI12Point() {
        return RSI12Point;
    }

    public void setRSI12Point(PointF RSI12Point) {
        this.RSI12Point = RSI12Point;
    }

    public double getRSI24() {
        return RSI24;
    }

    public void setRSI24(double RSI24) {
        this.RSI24 = RSI24;
    }

    public PointF getRSI24Point() {
        return RSI24Point;
    }

    public void setRSI24Point(PointF RSI24Point) {
        this.RSI24Point = RSI24Point;
    }

    public double getRSI6() {
        return RSI6;
    }

    public void setRSI6(double RSI6) {
        this.RSI6 = RSI6;
    }

    public PointF getRSI6Point() {
        return RSI6Point;
    }

    public void setRSI6Point(PointF RSI6Point) {
        this.RSI6Point = RSI6Point;
    }
}
