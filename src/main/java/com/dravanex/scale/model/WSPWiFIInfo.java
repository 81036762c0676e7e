/*
 * Carries the Wi-Fi name and password together with a server URL, a firmware-update URL and an
 * encryption key as one settings bundle. Every field starts null and is filled only by its setter.
 * Of these values, only the name and the server URL can be read back.
 */
package com.dravanex.scale.model;

/**
 * Wi-Fi settings sent to a WSP or user scale while it is connected over Bluetooth.
 */
public class WSPWiFIInfo {
    private String wifiName;
    private String wifiPassword;
    private String serverUrl;
    private String fotaUrl;
    private String encryptionKey;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setFotaUrl(String fotaUrl) {
        this.fotaUrl = fotaUrl;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    @Override
    public String toString() {
        // Prints only the name and the two URLs, so logging this object never shows the password
        // or the encryption key.
        return "WSPWiFIInfo{wifiName='" + wifiName + "', serverUrl='" + serverUrl + "', fotaUrl='" + fotaUrl + "'}";
    }
}
