package com.dravanex.scale.utils;

import com.dravanex.qnble.scanner.ScanResult;

public class ScaleBleUtils {
    public static boolean isQNScale(ScanResult scanResult) {
        return false;
    }

    public static int checkScaleType(ScanResult scanResult) {
        return 0;
    }
}
