/*
 * Holds one K-line bar's open, high, low and close as doubles with its date string. The prices and
 * date are set only by the constructor and have no setters, while the ex-dividend flag and record
 * can be changed later.
 */
package com.zalterix.recommendstock.Bean;

/**
 * 开高低收数据: one K-line bar.
 */
public class OHLCEntity {

    private double open;
    private double high;
    private double low;
    private double close;
    private String date;
    /**
     * The flag and exData are set apart, as on KLinePointEntity.
     */
    private boolean isExData;
    /**
     * Null unless setExData runs, and isExData defaults to false, so an ex-dividend bar needs both
     * setters called.
     */
    private ExDividendArrBean exData;

    public OHLCEntity(double open, double high, double low, double close, String date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.date = date;
    }

    /**
     * Typical price (high + low + close) / 3, the input of the CCI.
     */
    public double getTp() {
        // Example: high 12, low 9, close 10.5 gives (12 + 9 + 10.5) / 3 = 10.5.
        return (high + low + close) / 3;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    public String getDate() {
        return date;
    }

    public boolean isExData() {
        return isExData;
    }

    public void setIsExData(boolean exData) {
        isExData = exData;
    }

    public ExDividendArrBean getExData() {
        return exData;
    }

    public void setExData(ExDividendArrBean exData) {
        this.exData = exData;
    }
}
