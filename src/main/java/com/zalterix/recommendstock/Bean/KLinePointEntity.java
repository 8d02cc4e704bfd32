/*
 * Describes one candle as it is drawn. For each of open, high, low, close and the 5-, 10- and
 * 20-period averages, it stores both the price value and the screen PointF where that value lands.
 * It also holds the time label, the previous close, an int nBS and ex-dividend data. It does no
 * drawing or coordinate mapping: a caller computes the PointF positions and sets them next to the
 * matching prices. Getters return the stored PointF references, so mutating a returned point
 * changes this entry.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.PointF;

/**
 * K线图坐标点实体类
 */
public class KLinePointEntity {
    private String time;
    /**
     * Each PointF field pairs with the double field after it. Nothing here keeps the two in step,
     * so updating a price does not move its point.
     */
    private PointF openPoint;
    private double openPrice;
    private PointF highPoint;
    private double highPrice;
    private PointF ma5Point;
    private double ma5Price;
    private PointF ma10Point;
    private double ma10Price;
    private PointF ma20Point;
    private double ma20Price;
    private PointF lowPoint;
    private double lowPrice;
    private PointF closePoint;
    private double closePrice;
    /**
     * yesterdayPrice has no screen point of its own; it is only a value, held beside the candle
     * prices.
     */
    private double yesterdayPrice;
    /**
     * nBS is stored and returned as given, with no range check.
     */
    private int nBS;
    /**
     * The flag and exData are set separately, so the flag can be true while exData is still null,
     * or the reverse.
     */
    private boolean isExData;
    private ExDividendArrBean exData;

    public ExDividendArrBean getExData() {
        return exData;
    }

    public void setExData(ExDividendArrBean exData) {
        this.exData = exData;
    }

    public boolean isExData() {
        return isExData;
    }

    /**
     * The setter name departs from the field name, and the getter is isExData(). The parameter
     * named exData here is the boolean flag, not the ExDividendArrBean field of the same name.
     */
    public void setIsExData(boolean exData) {
        isExData = exData;
    }

    public int getnBS() {
        return nBS;
    }

    public void setnBS(int nBS) {
        this.nBS = nBS;
    }

    public double getYesterdayPrice() {
        return yesterdayPrice;
    }

    public void setYesterdayPrice(double yesterdayPrice) {
        this.yesterdayPrice = yesterdayPrice;
    }

    public PointF getClosePoint() {
        return closePoint;
    }

    public void setClosePoint(PointF closePoint) {
        this.closePoint = closePoint;
    }

    public double getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public PointF getHighPoint() {
        return highPoint;
    }

    public void setHighPoint(PointF highPoint) {
        this.highPoint = highPoint;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public PointF getMa20Point() {
        return ma20Point;
    }

    public void setMa20Point(PointF ma20Point) {
        this.ma20Point = ma20Point;
    }

    public PointF getLowPoint() {
        return lowPoint;
    }

    public void setLowPoint(PointF lowPoint) {
        this.lowPoint = lowPoint;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public PointF getMa10Point() {
        return ma10Point;
    }

    public void setMa10Point(PointF ma10Point) {
        this.ma10Point = ma10Point;
    }

    public double getMa10Price() {
        return ma10Price;
    }

    public void setMa10Price(double ma10Price) {
        this.ma10Price = ma10Price;
    }

    public double getMa20Price() {
        return ma20Price;
    }

    public void setMa20Price(double ma20Price) {
        this.ma20Price = ma20Price;
    }

    public PointF getMa5Point() {
        return ma5Point;
    }

    public void setMa5Point(PointF ma5Point) {
        this.ma5Point = ma5Point;
    }

    public double getMa5Price() {
        return ma5Price;
    }

    public void setMa5Price(double ma5Price) {
        this.ma5Price = ma5Price;
    }

    public PointF getOpenPoint() {
        return openPoint;
    }

    public void setOpenPoint(PointF openPoint) {
        this.openPoint = openPoint;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
