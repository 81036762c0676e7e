/*
 * Mutable request object for a WSP scale connection. It holds the current user with the visitor,
 * change and register flags, display and sensor switches, user slots to delete, Wi-Fi and OTA
 * settings, server addresses, an encryption string and a location. Every field except deleteUsers
 * starts null or false, so only what a caller sets differs from the default. QNUserScaleConfig
 * extends it with user-scale fields.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * What connectWspDevice sends to a WSP scale: the user, what to do with it, Wi-Fi and OTA.
 */
public class QNWspConfig {
    /**
     * The QNUser is kept by reference, not copied, so later changes to that object show up here.
     */
    private QNUser curUser;
    private boolean isVisitor;
    private boolean isChange;
    private boolean isRegist;
    private boolean isReadSN;
    private boolean isDelayScreenOff;
    private boolean isHideWeight;
    private boolean isCloseHeartRate;
    /**
     * Starts as an empty list, and setDeleteUsers keeps it non-null, so readers can iterate
     * without a null check.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private QNWiFiConfig wifiConfig;
    private QNBleOTAConfig otaConfig;
    private String dataUrl;
    private String otaUrl;
    private String encryption;
    /**
     * Longitude and latitude are kept as strings; nothing here parses or range-checks them.
     */
    private String longitude;
    private String latitude;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean visitor) {
        isVisitor = visitor;
    }

    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public boolean isRegist() {
        return isRegist;
    }

    public void setRegist(boolean regist) {
        isRegist = regist;
    }

    public boolean isReadSN() {
        return isReadSN;
    }

    public void setReadSN(boolean readSN) {
        isReadSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return isDelayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        isDelayScreenOff = delayScreenOff;
    }

    public boolean isHideWeight() {
        return isHideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        isHideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return isCloseHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        isCloseHeartRate = closeHeartRate;
    }

    public List<Integer> getDeleteUsers() {
        // Returns the held list itself, so adding to it changes this config.
        return deleteUsers;
    }

    public void setDeleteUsers(List<Integer> deleteUsers) {
        // Null is replaced by a new empty list; any other list is stored by reference, not copied.
        this.deleteUsers = deleteUsers == null ? new ArrayList<>() : deleteUsers;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
