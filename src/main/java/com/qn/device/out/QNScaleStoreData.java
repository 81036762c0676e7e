/*
 * Holds a raw measurement and turns it into a computed result. generateScaleData copies the raw
 * values into a BleScaleData, picks the algorithm and hands everything to measure. measure runs
 * ScaleMeasuredBean on the data and converts it through QNScaleData. The user and device must be
 * set first, since both are dereferenced without a check; ScaleDataReceiver calls measure directly
 * for live data.
 */
package com.qn.device.out;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.Date;

/**
 * A measurement the scale kept, or one rebuilt by QNBleApi.generateScaleData: the raw values,
 * computed into a QNScaleData on demand. The time is when this object was made unless set.
 */
public class QNScaleStoreData {
    private QNUser user;
    private QNBleDevice device;
    private Date measureTime = new Date();
    private double weight;
    private int resistance50;
    private int resistance500;
    private int heartRate = -1;
    private int category;

    public void setUser(QNUser user) {
        this.user = user;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getWeight() {
        return weight;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    /**
     * 0 for a Wi-Fi scale, 1 for Bluetooth only, as the hmac's "category".
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    /**
     * Computes the measurement for the user set, with the user's selfhood or else the device's
     * default algorithm as its method.
     */
    public QNScaleData generateScaleData() {
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        data.setMac(device.getMac());
        // Example: selfhood 3 gives method 3; selfhood 0 or any negative falls back to
        // device.getDefaultAlgorithm().
        data.setMethod(user.isSelfhoodValid() ? user.getSelfhood() : device.getDefaultAlgorithm());
        return measure(device, data, user);
    }

    /**
     * Computes data for the user and builds the QNScaleData the app sees.
     */
    static QNScaleData measure(QNBleDevice device, BleScaleData data, QNUser user) {
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        // toBleUser gives null when the gender is neither "male" nor "female", and that null is
        // handed to the bean as is; the returned QNScaleData is built from device, data and user,
        // not from the bean.
        bean.setUser(user.toBleUser(user));
        bean.generate(false);
        return new QNScaleData().convertData(device, data, user);
    }
}
