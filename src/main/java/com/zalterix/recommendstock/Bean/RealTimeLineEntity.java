/*
 * Pairs an android.graphics.Point screen position with the display strings for that point: close
 * price, volume, time and signal.
 */
package com.zalterix.recommendstock.Bean;

import android.graphics.Point;

/**
 * 分时线坐标点实体类: a drawn point of the intraday chart with the price, volume, time and
 * signal shown for it.
 */
public class RealTimeLineEntity {

    /**
     * The Point is stored by reference, and Point is mutable, so moving it after setClosePoint
     * also moves this entity's point.
     */
    private Point closePoint;
    private String closePrice;
    /**
     * Unlike the long volume of RealOneTimeEntity, the volume here is already a display string.
     */
    private String volume;
    private String time;
    private String signal;

    public Point getClosePoint() {
        return closePoint;
    }

    public void setClosePoint(Point closePoint) {
        this.closePoint = closePoint;
    }

    public String getClosePrice() {
        return closePrice;
    }

    public void setClosePrice(String closePrice) {
        this.closePrice = closePrice;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
