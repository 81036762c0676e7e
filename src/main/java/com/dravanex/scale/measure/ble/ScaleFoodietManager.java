/*
 * Runs one link at a time. startConnect creates the decoder and the GATT connection, a successful
 * connect starts service discovery, and discovery turns on notifications by writing the CCCD. From
 * then on each notification is posted to the main thread and decoded. The decoder's outgoing
 * packets wait in a queue, and the next one is sent only when the previous write, the CCCD write
 * included, has completed. The static instance, its queue and the writing flag are shared by the
 * GATT callbacks, the decoder callback and applyConfig, and close resets them all together.
 */
package com.dravanex.scale.measure.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.FoodMeasureBleCallback;
import com.dravanex.scale.decoder.ble.QNFoodDecoderImpl;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.FoodScaleData;
import com.qn.device.out.QNBleKitchenConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

import sdk.core.internal.config.UnitConverter;
import sdk.core.internal.receiver.BleBroadcastReceiver;

/**
 * The GATT link to one kitchen scale. Notifications of NOTIFY_UUID go to a QNFoodDecoderImpl; what
 * it asks to send is written to WRITE_UUID one packet at a time; its results and the link state
 * go out as local broadcasts with the scale's address. GATT callbacks are handled on the main
 * thread.
 */
public class ScaleFoodietManager {
    private static final String TAG = "ScaleFoodietManager";
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /** The client characteristic configuration descriptor, written to turn notifications on. */
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Created by the first getInstance; until then applyConfig sends nothing.
     */
    private static ScaleFoodietManager instance;

    /**
     * GATT callbacks arrive on a binder thread; posting them here keeps all link state on one
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The platform runs one GATT operation at a time, so packets wait here until the previous
     * write completes.
     */
    private final ArrayDeque<byte[]> writes = new ArrayDeque<>();
    private Context context;
    private String mac;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private QNFoodDecoderImpl decoder;
    /** True while a GATT write waits for its answer. */
    private boolean writing;

    public static ScaleFoodietManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleFoodietManager();
        }
        // Each call refreshes the context, always to the application one, since the static
        // instance outlives any activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * Sends a kitchen config to the linked scale: the unit through the scale config, then the
     * standby time, peel and power-off. Nothing is sent without a link.
     */
    public static void applyConfig(QNBleKitchenConfig config) {
        if (instance == null || instance.decoder == null || config == null) {
            return;
        }
        // The unit is converted to a scale code and stored in the shared scale config before
        // setUnit is called, because setUnit takes no unit of its own; it also stays there for
        // later links.
        ScaleConfigManager.getInstance().getScaleConfig().setScaleUnit(UnitConverter.toScaleUnit(config.getUnit()));
        instance.decoder.setUnit();
        instance.decoder.setStandby(config.getStandbyTime());
        instance.decoder.setPeel(config.isPeel());
        // Power-off goes last, after the other settings have been queued.
        if (config.isPowerOff()) {
            instance.decoder.turnOff();
        }
    }

    /**
     * Opens a link to the scale's MAC, closing any earlier one.
     */
    public void startConnect(BleScale scale) {
        // Closing the earlier link first reports it disconnected; once gatt points to the new
        // link, post drops any late events of the old one.
        stopConnect();
        QNLogUtils.logAndWrite(TAG, "startConnect " + scale.getMac());
        mac = scale.getMac();
        decoder = new QNFoodDecoderImpl(scale, null, decoderCallback);
        // autoConnect false asks for a direct connection attempt instead of waiting for the device
        // to appear.
        gatt = BleUtils.getBluetoothAdapter(context).getRemoteDevice(mac).connectGatt(context, false, gattCallback);
    }

    /**
     * Closes the link and reports it disconnected; does nothing without one.
     */
    public void stopConnect() {
        if (gatt == null) {
            return;
        }
        QNLogUtils.logAndWrite(TAG, "stopConnect " + mac);
        // close follows at once, and after close the platform delivers no more callbacks, so the
        // disconnected state is broadcast here directly.
        gatt.disconnect();
        close();
        sendState(BleBroadcastReceiver.STATE_DISCONNECTED);
    }

    /**
     * Resets all link state together; mac is kept, so broadcasts sent after closing still carry
     * the address.
     */
    private void close() {
        gatt.close();
        gatt = null;
        decoder = null;
        writeCharacteristic = null;
        writes.clear();
        writing = false;
    }

    private void onConnectionState(int status, int newState) {
        // A non-success status counts as a failure whatever newState says, and it is reported as
        // an error, not as a disconnect.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            fail(status);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            sendState(BleBroadcastReceiver.STATE_CONNECTED);
            // Connected is reported before discovery, but packets can only be sent once the write
            // characteristic has been found.
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            close();
            sendState(BleBroadcastReceiver.STATE_DISCONNECTED);
        }
    }

    /**
     * The discovery status is not checked; a missing service, characteristic or descriptor ends
     * the link with GATT_FAILURE.
     */
    private void onServicesDiscovered() {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
        writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
        if (notify == null || writeCharacteristic == null || notify.getDescriptor(CCCD_UUID) == null) {
            fail(BluetoothGatt.GATT_FAILURE);
            return;
        }
        gatt.setCharacteristicNotification(notify, true);
        BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // writing takes the result of writeDescriptor, so while the CCCD write is pending, queued
        // packets wait until onDescriptorWrite.
        writing = gatt.writeDescriptor(cccd);
    }

    /** Closes the link after a failure and reports the GATT status as the error. */
    private void fail(int status) {
        QNLogUtils.error(TAG, "GATT failure " + status);
        close();
        send(new Intent("com.dravanex.ble.BROADCAST_ERROR").putExtra("com.dravanex.ble.EXTRA_ERROR_CODE", status));
    }

    private void writeNext() {
        // Before service discovery writeCharacteristic is null, so packets the decoder asks for
        // early stay queued.
        if (writing || writes.isEmpty() || writeCharacteristic == null) {
            return;
        }
        writeCharacteristic.setValue(writes.poll());
        // Only a write the platform accepts holds back the rest of the queue until
        // onCharacteristicWrite.
        writing = gatt.writeCharacteristic(writeCharacteristic);
    }

    private void sendState(int state) {
        send(new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", state));
    }

    private void sendFoodData(FoodScaleData data) {
        send(new Intent("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA")
                .putExtra("com.dravanex.scale.constant.EXTRA_GET_FOOD_SCALE_DATA", data));
    }

    private void send(Intent intent) {
        // Every broadcast carries the scale's address, so receivers can tell links apart.
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Runs a GATT event on the main thread, unless its link has been closed meanwhile.
     */
    private void post(BluetoothGatt from, Runnable event) {
        handler.post(() -> {
            // Events from a closed or replaced link find gatt changed and are dropped. This also
            // guarantees that decoder is set when a notification runs, because the two are set and
            // cleared together.
            if (from == gatt) {
                event.run();
            }
        });
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            post(g, () -> onConnectionState(status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            post(g, ScaleFoodietManager.this::onServicesDiscovered);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A finished descriptor write releases the queue the same way a characteristic write
            // does; neither checks the status.
            onCharacteristicWrite(g, null, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            post(g, () -> {
                writing = false;
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            post(g, () -> decoder.decodeData(characteristic.getUuid(), value));
        }

        /** Called instead of the three-argument form before Android 13. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is read here, on the callback thread, so a later notification cannot
            // overwrite it before the posted decode runs.
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };

    private final FoodMeasureBleCallback decoderCallback = new FoodMeasureBleCallback() {
        @Override
        public void writBleData(byte[] data) {
            // Sent at once if no write is in flight; otherwise sent after the packets queued
            // before it.
            writes.add(data);
            writeNext();
        }

        @Override
        public void onFetchIsStartPeel(boolean isPeel) {
            sendFoodData(new FoodScaleData(isPeel));
        }

        @Override
        public void getFoodScaleData(boolean isStable, boolean isHaveWeight, boolean isStartWeight, double weight,
                                     int scaleType, boolean isInit, ScanResult scanResult, double weightRatio,
                                     boolean isSupportStandby, boolean isSupportAppSwitchUnit,
                                     boolean isSupportAppPeel, ArrayList<Integer> supportUnits) {
            // Of all the values passed in, only weight and supportUnits go into the broadcast.
            sendFoodData(new FoodScaleData(weight, supportUnits));
        }

        @Override
        public void onMeasureStateChange(int state) {
        }

        @Override
        public void onScanScale(ScanResult result) {
        }
    };
}
