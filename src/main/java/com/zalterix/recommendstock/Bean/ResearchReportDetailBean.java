/*
 * Holds a research report detail reply: a status sign, the report content text and a pdf string,
 * each stored and returned unchanged.
 */
package com.zalterix.recommendstock.Bean;

public class ResearchReportDetailBean {

    private String sign;
    private String content;
    private String pdf;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }
}
