/*
 * deleteUser succeeds only while ScaleWspBleService holds a scale.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the newer WSP protocol's service: it accepts its commands while a WSP scale is
 * started in ScaleWspBleService, as ScaleWspBleService.deleteUser does.
 */
public class ScaleNewWspService {
    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return ScaleWspBleService.getScale() != null;
    }
}
