/*
 * Holds the fields of a login result as plain strings: sign, user number and name, two transaction
 * ids, an avatar image URL and result. Nothing is validated or converted. Each setter stores its
 * argument as given, and each getter returns it, null until set.
 */
package com.zalterix.recommendstock.Bean;

public class LoginBean {
    private String sign;
    private String userNo;
    private String userName;
    /**
     * These snake_case names, unlike the camelCase ones around them, carry straight into the
     * accessor names getTransaction_id and getTransaction_id_apns.
     */
    private String transaction_id;
    private String transaction_id_apns;
    private String userImageUrl;
    private String result;


    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTransaction_id_apns() {
        return transaction_id_apns;
    }

    public void setTransaction_id_apns(String transaction_id_apns) {
        this.transaction_id_apns = transaction_id_apns;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
