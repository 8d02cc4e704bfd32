/*
 * Carries fields that are all strings apart from the nested list arr, through plain getters and
 * setters. Nothing here parses or validates them, so numeric use of values such as pe or pb needs
 * conversion by the caller.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

public class RealTimeBean {

    private String flowScore;
    private String content;
    /**
     * arr is a raw list of raw lists, so its element types are not checked at compile time and
     * reads need casts.
     */
    private List<List> arr;
    private String sign;
    private String cap;
    private String cirCap;
    private String pe;
    private String pb;

    public List<List> getArr() {
        return arr;
    }

    public String getContent() {
        return content;
    }

    public String getFlowScore() {
        return flowScore;
    }


    public String getSign() {
        return sign;
    }

    public void setArr(List<List> arr) {
        this.arr = arr;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFlowScore(String flowScore) {
        this.flowScore = flowScore;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCap() {
        return cap;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public String getCirCap() {
        return cirCap;
    }

    public void setCirCap(String cirCap) {
        this.cirCap = cirCap;
    }

    public String getPe() {
        return pe;
    }

    public void setPe(String pe) {
        this.pe = pe;
    }

    public String getPb() {
        return pb;
    }

    public void setPb(String pb) {
        this.pb = pb;
    }
}
