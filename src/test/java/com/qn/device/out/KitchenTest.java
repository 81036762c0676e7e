/*
 * Drives a kitchen scale over Robolectric's shadow GATT. Before each test, connect builds the
 * device from its advertisement and connects it, then offers one service with a notify and a write
 * characteristic and simulates the link coming up. Tests push packets through the callback the SDK
 * registered on the GATT, as if the scale had notified them. The SDK's answers are read back as
 * the latest bytes written to the GATT. The listener turns each kitchen event into a string in
 * events, which connect clears so every test starts from an empty list.
 */
package com.qn.device.out;

import static com.dravanex.scale.measure.ble.ScaleFoodietManager.CCCD_UUID;
import static com.dravanex.scale.measure.ble.ScaleFoodietManager.NOTIFY_UUID;
import static com.dravanex.scale.measure.ble.ScaleFoodietManager.SERVICE_UUID;
import static com.dravanex.scale.measure.ble.ScaleFoodietManager.WRITE_UUID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.model.FoodScaleData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNUnit;
import com.qn.device.listener.QNBleKitchenDataListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdk.core.internal.receiver.BleBroadcastReceiver;

@RunWith(RobolectricTestRunner.class)
public class KitchenTest {
    private static final String MAC = "AA:BB:CC:DD:EE:11";
    /** Manufacturer data of a kitchen scale (type 101), model 0001. */
    private static final byte[] ADVERTISEMENT = {6, (byte) 0xFF, 0x51, 0x4E, 101, 0, 1};

    /**
     * Kitchen events in arrival order, written by the listener set in connect.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Shared by connect and the disconnect test; last() is the newest code.
     */
    private final TestSupport.Results results = new TestSupport.Results();
    private QNBleApi api;
    private BluetoothDevice bt;
    /**
     * The GATT the SDK opened in connect; the disconnect test opens a second one.
     */
    private BluetoothGatt gatt;
    /**
     * Kept so packets can be fed in as changes of this characteristic.
     */
    private BluetoothGattCharacteristic notify;

    @Before
    public void connect() {
        // No model settings are given; the kitchen path is driven by the advertisement.
        api = TestSupport.readyApi("[]");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api.setKitchenDataListener(new QNBleKitchenDataListener() {
            public void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight) {
                events.add("weight " + weight);
            }

            public void onBleKitchenSupportUnits(QNBleKitchenDevice device, List<Integer> units) {
                events.add("units " + units);
            }

            public void onBleKitchenPeel(QNBleKitchenDevice device, boolean isPeel) {
                events.add("peel " + isPeel);
            }

            public void onBleKitchenConnectionChange(QNBleKitchenDevice device, int state) {
                events.add("state " + state);
            }

            public void onBleKitchenError(QNBleKitchenDevice device, int errorCode) {
                events.add("error " + errorCode);
            }
        });
        bt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        QNBleKitchenDevice device = api.buildKitchenDevice(bt, -60, ADVERTISEMENT, results);
        api.connectBleKitchenDevice(device, results);
        assertEquals(CheckStatus.OK.getCode(), results.last());

        // The scale: one service, notifications from one characteristic, commands to another.
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // The connect opened a GATT; the newest one is taken, since earlier tests may have left
        // others on the same device.
        gatt = lastGatt();
        // The service is added before the connection change, so discovery after connecting finds
        // it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(bt).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        // The last write after connecting enables notifications on the CCCD, so packets on the
        // notify characteristic reach the SDK.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        // A link left by an earlier test is closed first and reports its own disconnect.
        assertEquals("state " + BleBroadcastReceiver.STATE_CONNECTED, events.get(events.size() - 1));
        events.clear();
    }

    @Test
    public void statusPacketWeightReachesListenerOfItsDeviceOnly() {
        // 12 bytes: kg, stable with weight, raw 1234 with multiplier 1.
        scaleSends(0x10, 12, 0, 0, 101, 0, 1, 1, 0x03, 0x04, 0xD2, 0);
        assertEquals(Arrays.asList("weight 1234.0"), events);

        // The same kind of food-scale broadcast, but for another MAC; the count staying at 1 shows
        // it was dropped.
        Intent other = new Intent("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA")
                .putExtra("com.dravanex.scale.constant.EXTRA_GET_FOOD_SCALE_DATA", new FoodScaleData(true))
                .putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", "AA:BB:CC:DD:EE:99");
        LocalBroadcastManager.getInstance(TestSupport.app()).sendBroadcast(other);
        idle();
        assertEquals(1, events.size());
    }

    @Test
    public void peelNoticeReachesListener() {
        scaleSends(0x15, 4, 1, 0);
        assertEquals(Arrays.asList("peel true"), events);
        // The scale is answered with 0x16 and the same byte.
        assertArrayEquals(new byte[]{0x16, 4, 1, 0x1B}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void configWritesOnlyWhatTheScaleNeedsAndTakes() {
        // 13 bytes: kg, no standby support.
        scaleSends(0x10, 13, 0, 0, 101, 0, 1, 1, 0x03, 0, 10, 0x00, 0);
        api.setBleKitchenDeviceConfig(config(false, false));
        idle();
        // Kept to compare by identity below.
        byte[] unitCommand = shadowOf(gatt).getLatestWrittenBytes();
        // The scale reports kg while the config asks for jin, so only the unit command goes out;
        // no standby command, as the scale does not support it. In every expected command here,
        // the last byte equals the sum of the first three, for example 0x13 + 4 + 3 = 0x1A.
        assertArrayEquals(new byte[]{0x13, 4, 3, 0x1A}, unitCommand);

        // Now in jin: the same config writes nothing, as the scale takes no standby time.
        scaleSends(0x10, 13, 0, 0, 101, 0, 1, 3, 0x03, 0, 10, 0x00, 0);
        api.setBleKitchenDeviceConfig(config(false, false));
        idle();
        // assertSame on the very same array proves nothing new was written.
        assertSame(unitCommand, shadowOf(gatt).getLatestWrittenBytes());

        // Standby supported: the standby time goes out, then peel, then power-off.
        scaleSends(0x10, 13, 0, 0, 101, 0, 1, 3, 0x03, 0, 10, 0x01, 0);
        api.setBleKitchenDeviceConfig(config(false, false));
        idle();
        // The standby command carries 5, the standby time from config.
        assertArrayEquals(new byte[]{0x17, 4, 5, 0x20}, shadowOf(gatt).getLatestWrittenBytes());
        api.setBleKitchenDeviceConfig(config(true, false));
        idle();
        // peel sends 0x20 in the slot the unit command used; powerOff below sends 0x40.
        assertArrayEquals(new byte[]{0x13, 4, 0x20, 0x37}, shadowOf(gatt).getLatestWrittenBytes());
        api.setBleKitchenDeviceConfig(config(false, true));
        idle();
        assertArrayEquals(new byte[]{0x13, 4, 0x40, 0x57}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void unitAndUnitListReachTheApp() {
        // RealScaleInfoManager is a shared singleton, so its listener is cleared in finally to
        // keep it out of other tests.
        RealScaleInfoManager.getInstance().setRealScaleInfoListener(
                info -> events.add("info " + info.getScaleCategory() + " " + info.getScaleUnit()));
        try {
            // 14 bytes: jin, unit bits 0x05.
            scaleSends(0x10, 14, 0, 0, 101, 0, 1, 3, 0x03, 0, 100, 0x07, 0x05, 0);
        } finally {
            RealScaleInfoManager.getInstance().setRealScaleInfoListener(null);
        }
        // The scale info arrives before the weight, and the unit list after it.
        assertEquals(Arrays.asList("info 101 4", "weight 100.0", "units [1, 4]"), events);
    }

    @Test
    public void disconnectAndLinkFailureCloseTheLink() {
        // disconnect closes the GATT at once but reports the state only after a delay; 250 ms
        // covers it.
        api.disconnectDevice(MAC, results);
        assertTrue(shadowOf(gatt).isClosed());
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("state " + BleBroadcastReceiver.STATE_DISCONNECTED), events);
        assertEquals(CheckStatus.OK.getCode(), results.last());

        events.clear();
        // A fresh connect opens a second GATT.
        api.connectBleKitchenDevice(api.buildKitchenDevice(bt, -60, ADVERTISEMENT, results), results);
        BluetoothGatt second = lastGatt();
        assertFalse(shadowOf(second).isClosed());
        // A disconnect with status 133 instead of success closes the link and reports error 133,
        // with no state event.
        shadowOf(bt).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertTrue(shadowOf(second).isClosed());
        assertEquals(Arrays.asList("error 133"), events);
    }

    private static QNBleKitchenConfig config(boolean peel, boolean powerOff) {
        // Jin with a standby time of 5; peel and powerOff vary per test.
        QNBleKitchenConfig config = new QNBleKitchenConfig();
        config.setUnit(QNUnit.WEIGHT_UNIT_JIN);
        config.setStandbyTime(5);
        config.setPeel(peel);
        config.setPowerOff(powerOff);
        return config;
    }

    private void scaleSends(int... packet) {
        // Ints let packets be written without casts; each value is narrowed, so 0xD2 becomes a
        // negative byte with the same bits.
        byte[] bytes = new byte[packet.length];
        for (int i = 0; i < packet.length; i++) {
            bytes[i] = (byte) packet[i];
        }
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // Calls the callback the SDK registered, as an arriving notification would.
        shadow.getGattCallback().onCharacteristicChanged(gatt, notify, bytes);
        // Runs what the SDK posted to the main looper in answer.
        idle();
    }

    private BluetoothGatt lastGatt() {
        List<BluetoothGatt> gatts = shadowOf(bt).getBluetoothGatts();
        // The newest GATT opened for this device.
        return gatts.get(gatts.size() - 1);
    }

    private static void idle() {
        // Runs only the main-looper tasks that are due now; delayed ones need idleMainLooper with
        // a time, as in the disconnect test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
