/*
 * Holds an update check reply: a status sign, a version name string, an int versionCode and an
 * apkurl string.
 */
package com.zalterix.recommendstock.Bean;

public class UpdateBean {

    private String sign;
    private String version;
    /**
     * The only int field, so it can be compared numerically with an installed version code; it is
     * 0 when never set.
     */
    private int versionCode;
    private String apkurl;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }
}
