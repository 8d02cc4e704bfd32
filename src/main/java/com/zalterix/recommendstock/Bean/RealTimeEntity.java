/*
 * Groups a price series with the day's reference prices, volumes and averages. The constructor
 * stores the given lists as they are, without copying, and derives midPrice from yesterdayValue
 * and curPrice from the last entry of the series. Everything else is plain getters and setters.
 */
package com.zalterix.recommendstock.Bean;

import java.util.ArrayList;

public class RealTimeEntity {

    private float yesterdayValue;//昨日收盘价

    private float curPrice;//现价
    private long curVolume;
    private float flowScore;

    private float higherPrice;//最高价
    private float lowerPrice;//最低价

    private float upPrice;//涨停
    private float downPrice;//跌停
    private float midPrice;//基准值（昨日收盘）

    private long upVolume;
    /**
     * downVolume is an int while upVolume is a long, so counts above Integer.MAX_VALUE fit only in
     * upVolume.
     */
    private int downVolume;

    private ArrayList<RealOneTimeEntity> arrList;
    private ArrayList<Float> avgs;

    /**
     * data must not be null, since its size is read, and an empty list leaves curPrice at 0.
     * downVolume always starts at 0, and flowScore stays 0 until setFlowScore is called.
     */
    public RealTimeEntity(ArrayList<RealOneTimeEntity> data, float yesterdayValue, float higherPrice, float lowerPrice, long ups, float upPrice, float downPrice
            , long curVolume, ArrayList<Float> avgs) {
        this.arrList = data;
        this.yesterdayValue = yesterdayValue;
        this.higherPrice = higherPrice;
        this.lowerPrice = lowerPrice;
        this.upPrice = upPrice;
        this.downPrice = downPrice;
        // midPrice is copied only here, so a later setYesterdayValue does not change it; set both
        // if the reference price changes.
        this.midPrice = this.yesterdayValue;

        this.upVolume = ups;
        this.downVolume = 0;

        this.curVolume = curVolume;

        this.avgs = avgs;
        // curPrice is the price of the last element, so a series ending at 10.5 gives 10.5. A
        // later setArrList does not refresh it.
        if (this.arrList.size() > 0) {
            this.curPrice = this.arrList.get(this.arrList.size() - 1).getPrice();
        }
    }

    public long getCurVolume() {
        return curVolume;
    }

    public void setCurVolume(long curVolume) {
        this.curVolume = curVolume;
    }

    public float getCurPrice() {
        return curPrice;
    }

    public void setCurPrice(float curPrice) {
        this.curPrice = curPrice;
    }

    public float getHigherPrice() {
        return higherPrice;
    }

    public void setHigherPrice(float higherPrice) {
        this.higherPrice = higherPrice;
    }

    public float getLowerPrice() {
        return lowerPrice;
    }

    public void setLowerPrice(float lowerPrice) {
        this.lowerPrice = lowerPrice;
    }

    public float getUpPrice() {
        return upPrice;
    }

    public void setUpPrice(float upPrice) {
        this.upPrice = upPrice;
    }

    public float getDownPrice() {
        return downPrice;
    }

    public void setDownPrice(float downPrice) {
        this.downPrice = downPrice;
    }

    public float getMidPrice() {
        return midPrice;
    }

    public void setMidPrice(float midPrice) {
        this.midPrice = midPrice;
    }

    public long getUpVolume() {
        return upVolume;
    }

    public void setUpVolume(long upVolume) {
        this.upVolume = upVolume;
    }

    public int getDownVolume() {
        return downVolume;
    }

    public void setDownVolume(int downVolume) {
        this.downVolume = downVolume;
    }

    public float getFlowScore() {
        return flowScore;
    }

    public void setFlowScore(float flowScore) {
        this.flowScore = flowScore;
    }

    public float getYesterdayValue() {
        return yesterdayValue;
    }

    public void setYesterdayValue(float yesterdayValue) {
        this.yesterdayValue = yesterdayValue;
    }

    public ArrayList<RealOneTimeEntity> getArrList() {
        return arrList;
    }

    public void setArrList(ArrayList<RealOneTimeEntity> arrList) {
        this.arrList = arrList;
    }

    public ArrayList<Float> getAvgs() {
        return avgs;
    }

    public void setAvgs(ArrayList<Float> avgs) {
        this.avgs = avgs;
    }


}
