package com.qn.device.out;

import android.content.Context;

import com.dravanex.qnble.scanner.ScanResult;

public class QNBleBroadcastDevice {
    private String mac;

    public void buildData(Context context, ScanResult scanResult) {
    }

    public String getMac() {
        return mac;
    }
}
