/*
 * Holds one stock row of a rank list as nine strings: name, number, type, margin, head, price,
 * percent and two colour codes, with plain getters and setters and no parsing.
 * ALLRankListViewBean's rows extend it, and RankRecommendBean's groups hold arrays of it.
 */
package com.zalterix.recommendstock.Bean;

/**
 * One stock row of a rank group; priceColor and percentColor are colour codes.
 */
public class RankDate {

    private String stock_name;
    private String stock_no;
    private String type;
    private String margin;
    private String head;
    /**
     * Price and percent are text, so string order is not numeric order: "9.5" sorts after "10.2".
     */
    private String price;
    private String percent;
    /**
     * Colour codes are kept as text; this class does not turn them into colour ints.
     */
    private String priceColor;
    private String percentColor;

    public String getStock_name() {
        return stock_name;
    }

    public void setStock_name(String stock_name) {
        this.stock_name = stock_name;
    }

    public String getStock_no() {
        return stock_no;
    }

    public void setStock_no(String stock_no) {
        this.stock_no = stock_no;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getPriceColor() {
        return priceColor;
    }

    public void setPriceColor(String priceColor) {
        this.priceColor = priceColor;
    }

    public String getPercentColor() {
        return percentColor;
    }

    public void setPercentColor(String percentColor) {
        this.percentColor = percentColor;
    }
}
