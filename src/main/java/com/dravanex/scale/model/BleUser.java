/*
 * Holds a user's profile as plain fields for the scale side of the program.
 * ScaleMeasuredBean.generate reads height, gender and calcAge from it. The other fields are stored
 * by their setters without checks and read back unchanged. Age is never stored: calcAge derives it
 * from the birthday on each call, so the same user gives a different age once a birthday passes.
 */
package com.dravanex.scale.model;

import java.util.Date;

import sdk.core.internal.util.DateUtils;

/**
 * The user as the scale protocol sees it. Gender is 1 for male and 0 for female.
 */
public class BleUser {
    /**
     * Centimetres, since generate divides by 100 for BMI. generate falls back to this only when
     * the measurement has no positive height of its own.
     */
    private double height;
    /**
     * fatRate uses the male formula only for 1. generate's muscle formula uses this value directly
     * as a 0/1 factor, so it must stay 0 or 1.
     */
    private int gender;
    /**
     * Read only through calcAge and getBirthday; it stays null until setBirthday is called.
     */
    private Date birthday;
    private int athleteType;
    private double clothesWeight;
    private int algorithm;
    private int userIndex;
    private int userKey;
    private boolean visitorMode;
    private boolean needSyncUserInfo;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    /**
     * Held by reference: setVaCustomConfig keeps the caller's object, not a copy.
     */
    private VaCustomConfig vaCustomConfig;
    private int fatGrade;

    /**
     * Delegates to DateUtils.getAge with the stored birthday, so the result depends on when it is
     * called.
     */
    public int calcAge() {
        return DateUtils.getAge(birthday);
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public boolean isNeedSyncUserInfo() {
        return needSyncUserInfo;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        this.closeMeasureBodyFat = closeMeasureBodyFat;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public VaCustomConfig getVaCustomConfig() {
        return vaCustomConfig;
    }

    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) {
        this.vaCustomConfig = vaCustomConfig;
    }

    public int getFatGrade() {
        return fatGrade;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }
}
