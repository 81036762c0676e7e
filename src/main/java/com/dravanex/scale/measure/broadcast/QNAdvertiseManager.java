package com.dravanex.scale.measure.broadcast;

import android.content.Context;

import com.dravanex.scale.decoder.AdvertiseStatusCallback;

public class QNAdvertiseManager {
    private static QNAdvertiseManager instance;

    public static QNAdvertiseManager getInstance(AdvertiseStatusCallback callback) {
        if (instance == null) {
            instance = new QNAdvertiseManager();
        }
        return instance;
    }

    public void advertise(Context context, String mac, String code, int unit) {
    }

    public void stop(Context context) {
    }
}
