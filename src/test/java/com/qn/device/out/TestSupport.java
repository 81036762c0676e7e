/*
 * Resets the QNBleApi singleton and LocalBroadcastManager's cached instance by reflection, so
 * getInstance builds fresh objects for the current application. It then enables the BLE feature
 * and grants the scan, connect and fine-location permissions. readyApi builds on newApi: it loads
 * file data with appId "test" and the given models into AppConstants, then sets sdkReady. Results
 * collects callback codes in order and lets a test block until the first one arrives.
 */
package com.qn.device.out;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.qn.device.listener.QNResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sdk.core.internal.util.AppConstants;
import sdk.core.internal.util.FileDataParser;

/**
 * Starts each test with a new QNBleApi on this test's application, Bluetooth LE present and its
 * permissions granted. Static state outlives a test inside Robolectric's sandbox.
 */
public class TestSupport {
    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new QNBleApi whose SDK check is not passed. */
    public static QNBleApi newApi() {
        try {
            Field instance = Class.forName("com.qn.device.out.QNBleApi$InstanceHolder").getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // Cleared as well, so the new API does not share a manager that still holds receivers
            // registered during an earlier test.
            Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // sdkReady is static, so without this reset a true left by readyApi in an earlier test
        // would carry over.
        QNBleApi.sdkReady = false;
        return QNBleApi.getInstance(app());
    }

    /** A new QNBleApi that tests use behind the licence check, with these model settings. */
    public static QNBleApi readyApi(String modelsJson) {
        QNBleApi api = newApi();
        // modelsJson is inserted raw and must itself be JSON; for example, "[]" gives
        // {"appId":"test","models":[]}.
        AppConstants.applyFileData(FileDataParser.parse("{\"appId\":\"test\",\"models\":" + modelsJson + "}"));
        // Set after newApi, which always resets it to false.
        QNBleApi.sdkReady = true;
        return api;
    }

    /** Records every result a call reports. */
    public static class Results implements QNResultCallback {
        public final List<Integer> codes = new ArrayList<>();
        private final CountDownLatch first = new CountDownLatch(1);

        @Override
        public synchronized void onResult(int code, String msg) {
            codes.add(code);
            first.countDown();
        }

        public int last() {
            // Throws IndexOutOfBoundsException if no result has been recorded yet.
            return codes.get(codes.size() - 1);
        }

        public void await() throws InterruptedException {
            // Only the first result counts down, so this returns at once if a result arrived
            // before the call.
            if (!first.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("no result");
            }
        }
    }
}
