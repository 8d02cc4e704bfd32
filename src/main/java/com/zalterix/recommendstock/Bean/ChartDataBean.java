package com.zalterix.recommendstock.Bean;

import java.io.Serializable;

/**
 * One point of an index line chart: a date (yyyy-MM-dd) and that day's earning in percent.
 */
public class ChartDataBean implements Serializable {

    private String date;
    private String earning;

    public ChartDataBean(String date, String earning) {
        this.date = date;
        this.earning = earning;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEarning() {
        return earning;
    }

    public void setEarning(String earning) {
        this.earning = earning;
    }
}
