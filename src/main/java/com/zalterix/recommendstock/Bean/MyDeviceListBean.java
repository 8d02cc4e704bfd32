/*
 * Carries a sign string and three lists of string-to-string maps (apnsArr, proArr and teacherArr),
 * with no typed objects behind them. The map keys are not fixed here, so readers must know them.
 * Each list is null until its setter runs, and the getters return the stored list itself.
 */
package com.zalterix.recommendstock.Bean;

import java.util.List;
import java.util.Map;

public class MyDeviceListBean {
    private String sign;
    private List<Map<String,String>> apnsArr;
    private List<Map<String,String>> proArr;
    private List<Map<String,String>> teacherArr;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public List<Map<String, String>> getApnsArr() {
        return apnsArr;
    }

    public void setApnsArr(List<Map<String, String>> apnsArr) {
        this.apnsArr = apnsArr;
    }

    public List<Map<String, String>> getProArr() {
        return proArr;
    }

    public void setProArr(List<Map<String, String>> proArr) {
        this.proArr = proArr;
    }

    public List<Map<String, String>> getTeacherArr() {
        return teacherArr;
    }

    public void setTeacherArr(List<Map<String, String>> teacherArr) {
        this.teacherArr = teacherArr;
    }
}
