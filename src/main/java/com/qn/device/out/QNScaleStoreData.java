package com.qn.device.out;

public class QNScaleStoreData {
    public void setUser(QNUser user) {
    }

    public void setWeight(double weight) {
    }

    public void setResistance50(int resistance50) {
    }

    public void setResistance500(int resistance500) {
    }

    public void setHeartRate(int heartRate) {
    }

    public void setCategory(int category) {
    }

    public void setDevice(QNBleDevice device) {
    }

    public QNScaleData generateScaleData() {
        return null;
    }
}
