/*
 * There is one lazily made instance. Its commands return true only between startConnect and
 * stopConnect, and switchUser replaces the user during that time.
 */
package com.dravanex.scale.measure.ble.va;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

import java.util.List;

/**
 * Stand-in for the VA user scale's connection manager. It keeps the scale and user it was
 * started with until stopped and accepts commands only while started; the scale's answers reach
 * the SDK as local broadcasts.
 */
public class ScaleVAManagerService {
    private static ScaleVAManagerService instance;
    private BleScale scale;
    private BleUser user;

    public static ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService();
        }
        return instance;
    }

    public void startConnect(Context context, BleScale bleScale, BleUser bleUser) {
        scale = bleScale;
        user = bleUser;
    }

    public void stopConnect() {
        scale = null;
        user = null;
    }

    public boolean switchUser(BleUser bleUser) {
        if (scale == null) {
            return false;
        }
        user = bleUser;
        return true;
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return scale != null;
    }

    public boolean identifyWeight(double weightKg) {
        return scale != null;
    }

    public boolean setFatMeasurementSwitch(boolean enable, boolean isAsia) {
        return scale != null;
    }

    public BleScale getScale() {
        return scale;
    }

    public BleUser getUser() {
        return user;
    }
}
