package com.zalterix.recommendstock.Bean;

/**
 * 分时数据: one minute of the intraday chart. volume is that minute's volume (in lots);
 * totalPrice and totalVolume are the day's running amount and volume, so their quotient is the
 * average price.
 */
public class RealOneTimeEntity {

    private String time;
    private float price;
    private long volume;
    private float totalPrice;
    private long totalVolume;
    private String signal;

    public RealOneTimeEntity(String time, float price, long volume, float totalPrice, long totalVolume) {
        this.time = time;
        this.price = price;
        this.volume = volume;
        this.totalPrice = totalPrice;
        this.totalVolume = totalVolume;
    }

    public String getTime() {
        return time;
    }

    public float getPrice() {
        return price;
    }

    /**
     * A whole number: the views show it with String.valueOf and read it back with Integer.valueOf.
     */
    public long getVolume() {
        return volume;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public long getTotalVolume() {
        return totalVolume;
    }

    public String getSignal() {
        return signal;
    }

    public void setSignal(String signal) {
        this.signal = signal;
    }
}
