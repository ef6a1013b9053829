package com.qn.device.out;

import android.text.TextUtils;

/**
 * The network a WiFi scale joins, and the server it reports to.
 */
public class QNWiFiConfig {

    private String ssid;
    private String pwd;
    private String serveUrl;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    public boolean checkSSIDVail() {
        return !TextUtils.isEmpty(ssid);
    }

    /**
     * Empty for an open network, else a WPA passphrase of 8 to 63 characters.
     */
    public boolean checkPWDVail() {
        return TextUtils.isEmpty(pwd) || (pwd.length() >= 8 && pwd.length() <= 63);
    }

    /**
     * True when the server URL is EMPTY (its caller names the result isServerEmpty).
     */
    public boolean checkServerVail() {
        return TextUtils.isEmpty(serveUrl);
    }
}
