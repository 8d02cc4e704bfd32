/*
 * Holds one history reply: a status sign, the daily K-line text and a list of ExDividendArrBean
 * ex-dividend records.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;

/**
 * content is the daily K-line CSV text, newest row first.
 */
public class HistoryDayDataBean {

    private String sign;
    private String content;
    /**
     * Null until set; the list is returned as the same object, so edits made through the getter
     * change this bean.
     */
    private List<ExDividendArrBean> dividendArr;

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

    public List<ExDividendArrBean> getDividendArr() {
        return dividendArr;
    }

    public void setDividendArr(List<ExDividendArrBean> dividendArr) {
        this.dividendArr = dividendArr;
    }
}
