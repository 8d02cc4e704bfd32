/*
 * Holds a sign string and a raw nested list arr. Because the class is Serializable, any objects
 * placed in arr must also be serializable for it to serialize.
 */
package com.zalterix.recommendstock.Bean;

import java.io.Serializable;
import java.util.List;

public class SelfSelectBean implements Serializable {

    private String sign;
    private List<List> arr;

    public String getSign() {
        return sign;
    }

    public List<List> getArr() {
        return arr;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setArr(List<List> arr) {
        this.arr = arr;
    }
}
