/*
 * start stores the scale and user, ignoring context and notCheckGPS, and stop nulls both.
 */
package com.dravanex.scale.measure.broadcast;

import android.content.Context;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

/**
 * Stand-in for the broadcast scale's listening service. It keeps the scale and user it was
 * started with until stopped; what the scale sends reaches the SDK as local broadcasts.
 */
public class ScaleBroadcastService {
    private static BleScale scale;
    private static BleUser user;

    public static void start(Context context, BleScale bleScale, BleUser bleUser, boolean notCheckGPS) {
        scale = bleScale;
        user = bleUser;
    }

    public static void stop(Context context) {
        scale = null;
        user = null;
    }

    public static BleScale getScale() {
        return scale;
    }

    public static BleUser getUser() {
        return user;
    }
}
