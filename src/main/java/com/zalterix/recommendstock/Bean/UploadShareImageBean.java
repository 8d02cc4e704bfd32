/*
 * Holds the reply to an image upload: a status sign and the picName string it carries, both stored
 * unchanged.
 */
package com.zalterix.recommendstock.Bean;

public class UploadShareImageBean {

    private String sign;
    private String picName;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
