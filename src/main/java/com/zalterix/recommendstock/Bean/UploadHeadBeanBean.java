/*
 * Pairs a sign string with a userImageUrl string through plain getters and setters, with no
 * validation of the URL.
 */
package com.zalterix.recommendstock.Bean;

public class UploadHeadBeanBean {

    private String sign;
    private String userImageUrl;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }
}
