/*
 * Bundles everything one K-line chart needs in a single holder: the per-period open/high/low/close
 * list, volume and turnover lists, moving-average objects for price and volume, indicator objects
 * (MACD, KDJ, BOLL, RSI, CCI) and a starting price string. It computes nothing itself. Callers
 * fill it through the setters and read it back through the getters. The getters hand out the
 * stored references, so changes made to a returned list show up in this object. Every field stays
 * null until its setter is called.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

/**
 * K线图实体类
 */
public class KLineEntity {
    /**
     * Nothing here checks that this list, volumeData and turnoverData have equal lengths or
     * matching order, so whoever fills them must keep them aligned.
     */
    private List<OHLCEntity> OHLCData;//开高低收数据
    private List<Long> volumeData;//成交量数据
    /**
     * Turnover is kept as text, unlike volume, which is Long, so any arithmetic on it needs
     * parsing first.
     */
    private List<String> turnoverData;//成交额数据
    private MALineEntity ma5Entity;
    private MALineEntity ma10Entity;
    private MALineEntity ma20Entity;
    private MALineEntity volumeMa5Data;//成交量5日均线数据
    private MALineEntity volumeMa10Data;//成交量10日均线数据
    private MACDEntity MACDData;//MACD数据
    private KDJEntity KDJData;//KDJ数据
    private BOLLEntity BOLLData;//BOLL数据
    private RSIEntity RSIData;//RSI数据
    private CCIEntity CCIData;//CCI数据

    /**
     * This price is held as a String rather than a number, and no parsing or format check happens
     * in this class.
     */
    private String todayInitPrice;


    public CCIEntity getCCIData() {
        return CCIData;
    }

    public void setCCIData(CCIEntity CCIData) {
        this.CCIData = CCIData;
    }

    public RSIEntity getRSIData() {
        return RSIData;
    }

    public void setRSIData(RSIEntity RSIData) {
        this.RSIData = RSIData;
    }

    public BOLLEntity getBOLLData() {
        return BOLLData;
    }

    public void setBOLLData(BOLLEntity BOLLData) {
        this.BOLLData = BOLLData;
    }

    public String getTodayInitPrice() {
        return todayInitPrice;
    }

    public void setTodayInitPrice(String todayInitPrice) {
        this.todayInitPrice = todayInitPrice;
    }

    public KDJEntity getKDJData() {
        return KDJData;
    }

    public void setKDJData(KDJEntity KDJData) {
        this.KDJData = KDJData;
    }

    public MACDEntity getMACDData() {
        return MACDData;
    }

    public void setMACDData(MACDEntity MACDData) {
        this.MACDData = MACDData;
    }

    public MALineEntity getMa10Entity() {
        return ma10Entity;
    }

    public void setMa10Entity(MALineEntity ma10Entity) {
        this.ma10Entity = ma10Entity;
    }

    public MALineEntity getMa20Entity() {
        return ma20Entity;
    }

    public void setMa20Entity(MALineEntity ma20Entity) {
        this.ma20Entity = ma20Entity;
    }

    public MALineEntity getMa5Entity() {
        return ma5Entity;
    }

    public void setMa5Entity(MALineEntity ma5Entity) {
        this.ma5Entity = ma5Entity;
    }

    /**
     * Returns the stored list itself, not a copy. A list like this is what the MACDEntity
     * constructor walks to build its series.
     */
    public List<OHLCEntity> getOHLCData() {
        return OHLCData;
    }

    public List<Long> getVolumeData() {
        return volumeData;
    }

    public List<String> getTurnoverData() {
        return turnoverData;
    }

    public void setOHLCData(List<OHLCEntity> OHLCData) {
        this.OHLCData = OHLCData;
    }

    public void setVolumeData(List<Long> volumeData) {
        this.volumeData = volumeData;
    }

    public void setTurnoverData(List<String> turnoverData) {
        this.turnoverData = turnoverData;
    }

    public MALineEntity getVolumeMa5Data() {
        return volumeMa5Data;
    }

    public void setVolumeMa5Data(MALineEntity volumeMa5Data) {
        this.volumeMa5Data = volumeMa5Data;
    }

    public MALineEntity getVolumeMa10Data() {
        return volumeMa10Data;
    }

    public void setVolumeMa10Data(MALineEntity volumeMa10Data) {
        this.volumeMa10Data = volumeMa10Data;
    }
}
