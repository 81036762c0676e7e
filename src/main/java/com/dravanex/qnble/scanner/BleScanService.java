package com.dravanex.qnble.scanner;

import android.content.Context;

public class BleScanService {
    public static void startScan(Context context, String scanId, boolean notCheckGPS) {
    }

    public static void stopScan(Context context, String scanId) {
    }
}
