package com.dravanex.scale.model;

public class ScaleMeasuredBean {
    private BleScaleData data;
    private BleUser user;
    private int scaleProtocolType;

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public BleUser getUser() {
        return user;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    public void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    public void generate(boolean adjust) {
    }
}
