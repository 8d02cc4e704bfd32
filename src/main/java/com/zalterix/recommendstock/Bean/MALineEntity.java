package com.zalterix.recommendstock.Bean;

import java.util.List;

/**
 * 均线实体类: the values of one average line, its title ("MA5", …) and its colour.
 */
public class MALineEntity {

    private List<Float> lineData;
    private String title;
    private int lineColor;

    public MALineEntity() {
    }

    public MALineEntity(List<Float> lineData, String title, int lineColor) {
        this.lineData = lineData;
        this.title = title;
        this.lineColor = lineColor;
    }

    public List<Float> getLineData() {
        return lineData;
    }

    public void setLineData(List<Float> lineData) {
        this.lineData = lineData;
    }

    public int getLineColor() {
        return lineColor;
    }
}
