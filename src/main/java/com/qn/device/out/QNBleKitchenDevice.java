package com.qn.device.out;

import com.dravanex.qnble.scanner.ScanResult;

public class QNBleKitchenDevice {
    private String mac;

    public void buildData(ScanResult scanResult, boolean isBluetooth) {
    }

    public String getMac() {
        return mac;
    }
}
