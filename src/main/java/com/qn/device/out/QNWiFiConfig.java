/*
 * Holds a network name, a password and a server address, plus three independent checks a caller
 * runs before sending them. Nothing in this class calls the checks itself.
 */
package com.qn.device.out;

import android.text.TextUtils;

/**
 * The network a Wi-Fi scale joins and the server it sends measurements to.
 */
public class QNWiFiConfig {
    private String ssid;
    private String pwd;
    private String serveUrl;

    public QNWiFiConfig() {
    }

    public QNWiFiConfig(String ssid, String pwd, String serveUrl) {
        this.ssid = ssid;
        this.pwd = pwd;
        this.serveUrl = serveUrl;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public String getServeUrl() {
        return serveUrl;
    }

    public void setServeUrl(String serveUrl) {
        this.serveUrl = serveUrl;
    }

    /**
     * An SSID is 1 to 32 bytes.
     */
    public boolean checkSSIDVail() {
        // Counts bytes in the platform default charset, so a 16-character name in a script taking
        // 3 bytes per character is 48 bytes and fails.
        return !TextUtils.isEmpty(ssid) && ssid.getBytes().length <= 32;
    }

    /**
     * An open network has no password; WPA takes 8 to 63 characters.
     */
    public boolean checkPWDVail() {
        // Length counts chars, not bytes, so a 63-character password passes even if it encodes to
        // more bytes.
        return TextUtils.isEmpty(pwd) || (pwd.length() >= 8 && pwd.length() <= 63);
    }

    public boolean checkServerVail() {
        return !TextUtils.isEmpty(serveUrl) && (serveUrl.startsWith("http://") || serveUrl.startsWith("https://"));
    }
}
