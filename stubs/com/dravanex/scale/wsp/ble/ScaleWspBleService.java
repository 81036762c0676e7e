/*
 * Commands return true only while a scale is stored. stop leaves visitorData in place, so it keeps
 * the last bean that was sent.
 */
package com.dravanex.scale.wsp.ble;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.List;

/**
 * Stand-in for the WSP scale's connection service. It keeps the scale and user it was started
 * with until stopped and accepts commands only while started; the scale's answers reach the SDK as
 * local broadcasts.
 */
public class ScaleWspBleService {
    private static BleScale scale;
    private static BleUser user;
    private static ScaleMeasuredBean visitorData;

    public static void start(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
        user = bleUser;
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
    }

    public static boolean reset(Context context) {
        return scale != null;
    }

    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return scale != null;
    }

    public static void sendAdjustVisitorData(Context context, ScaleMeasuredBean bean) {
        visitorData = bean;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }

    public static ScaleMeasuredBean getVisitorData() {
        return visitorData;
    }
}
