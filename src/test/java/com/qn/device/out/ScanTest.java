/*
 * Exercises discovery and device building from raw advertisement bytes under Robolectric. adv()
 * assembles a scale record from a type byte and a payload. Tests feed such records either to the
 * shadow LE scanner or straight to the build methods, then check which listener callback or result
 * code each kind yields. Other tests drive Bluetooth state through system broadcasts and
 * permissions, and check the enhanced broadcast that starting discovery advertises.
 */
package com.qn.device.out;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;

import com.dravanex.scale.decoder.utils.UnitTransform;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The single model 0001, whose type, category and Wi-Fi flag scanned devices must reproduce.
     */
    private static final String MODELS = "[{\"modelId\":\"0001\",\"deviceType\":140,\"scaleCategory\":131,\"supportWifi\":true}]";
    /**
     * A record that every build method must reject as no scale.
     */
    private static final byte[] NOT_A_SCALE = {5, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};

    /** A scale's advertisement: manufacturer data [type, model 0x0001, payload], then the name "QN". */
    private static byte[] adv(int type, int... payload) {
        // Seven header bytes, the payload, then four name bytes: 11 + payload length in total.
        byte[] b = new byte[11 + payload.length];
        // Each advertising structure starts with its length, which counts the type byte 0xFF
        // (manufacturer specific) plus five fixed bytes plus the payload, giving 6 + payload
        // length.
        byte[] head = {(byte) (6 + payload.length), (byte) 0xFF, 0x51, 0x4E, (byte) type, 0, 1};
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = 0; i < payload.length; i++) {
            b[7 + i] = (byte) payload[i];
        }
        // Name structure: length 3 covers the 0x09 (complete local name) type byte and two
        // characters.
        b[7 + payload.length] = 3;
        b[8 + payload.length] = 0x09;
        b[9 + payload.length] = 'Q';
        b[10 + payload.length] = 'N';
        return b;
    }

    private static BluetoothAdapter adapter() {
        return TestSupport.app().getSystemService(BluetoothManager.class).getAdapter();
    }

    private static BluetoothDevice device(String mac) {
        return adapter().getRemoteDevice(mac);
    }

    /** A new QNBleApi also granted BLUETOOTH, which hasBlePermission asks for below Android 12 mode. */
    private static QNBleApi withBluetoothPermission() {
        QNBleApi api = TestSupport.newApi();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.BLUETOOTH);
        return api;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what the discovery listener hears, one line per call. */
    private static class Heard implements QNBleDeviceDiscoveryListener {
        final List<String> lines = new ArrayList<>();

        public void onDeviceDiscover(QNBleDevice d) {
            // One line per device holds every compared field, so a whole scan can be checked in
            // one set assertion.
            lines.add("body " + d.getMac() + " " + d.getModeId() + " " + d.getDeviceType() + " " + d.getBluetoothName() + " " + d.getRssi());
        }

        public void onBroadcastDeviceDiscover(QNBleBroadcastDevice d) {
            lines.add("broadcast " + d.getMac() + " " + d.getWeight() + " " + d.isComplete());
        }

        public void onKitchenDeviceDiscover(QNBleKitchenDevice d) {
            lines.add("kitchen " + d.getMac() + " " + d.isBluetooth());
        }

        public void onStartScan() {
            lines.add("start");
        }

        public void onStopScan() {
            lines.add("stop");
        }

        public void onScanFail(int code) {
            lines.add("fail " + code);
        }
    }

    @Test
    public void scanReportsEachKindOfScaleThenStops() {
        QNBleApi api = TestSupport.readyApi(MODELS);
        shadowOf(adapter()).setEnabled(true);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter().getBluetoothLeScanner());
        // Records of types 140, 120 with a payload, and 101, plus a non-scale. Each scale should
        // reach exactly one callback, and the last record none.
        scanner.addScanResult(new android.bluetooth.le.ScanResult(device("AA:BB:CC:DD:EE:01"),
                android.bluetooth.le.ScanRecord.parseFromBytes(adv(140)), -60, 0));
        scanner.addScanResult(new android.bluetooth.le.ScanResult(device("AA:BB:CC:DD:EE:02"),
                android.bluetooth.le.ScanRecord.parseFromBytes(adv(120, 1, 0x1A, 0x0A)), -61, 0));
        scanner.addScanResult(new android.bluetooth.le.ScanResult(device("AA:BB:CC:DD:EE:03"),
                android.bluetooth.le.ScanRecord.parseFromBytes(adv(101)), -62, 0));
        scanner.addScanResult(new android.bluetooth.le.ScanResult(device("AA:BB:CC:DD:EE:04"),
                android.bluetooth.le.ScanRecord.parseFromBytes(NOT_A_SCALE), -63, 0));
        Heard heard = new Heard();
        api.setBleDeviceDiscoveryListener(heard);
        TestSupport.Results results = new TestSupport.Results();

        api.startBleDeviceDiscovery(results);
        idle();

        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(1, scanner.getScanCallbacks().size());
        assertEquals("start", heard.lines.get(0));
        // Devices may arrive in any order, so lines are compared as a set. The size check then
        // rules out duplicates and any line for the non-scale.
        assertEquals(new HashSet<>(Arrays.asList("start", "body AA:BB:CC:DD:EE:01 0001 140 QN -60",
                "broadcast AA:BB:CC:DD:EE:02 66.66 true", "kitchen AA:BB:CC:DD:EE:03 true")), new HashSet<>(heard.lines));
        assertEquals(4, heard.lines.size());

        // A connected WSP scale does not keep the scan going.
        api.setDataListener((QNScaleDataListener) Proxy.newProxyInstance(QNScaleDataListener.class.getClassLoader(),
                new Class<?>[]{QNScaleDataListener.class}, (proxy, method, args) -> null));
        // The WSP connection is made while the scan runs. Stopping afterwards must still end it.
        api.connectWspDevice(api.buildFlutterDevice("0001", "AA:BB:CC:DD:EE:01"), new QNWspConfig(), results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        // Cleared so that the size check counts only the stop call's result.
        results.codes.clear();
        api.stopBleDeviceDiscovery(results);
        idle();

        // stop is the fifth line, after start and three devices, and no scan callback remains.
        assertEquals("stop", heard.lines.get(4));
        assertTrue(scanner.getScanCallbacks().isEmpty());
        assertEquals(1, results.codes.size());
    }

    @Test
    public void buildDeviceAgreesWithTheModelAndRefusesWhatIsNoScale() {
        QNBleApi api = TestSupport.readyApi(MODELS);
        TestSupport.Results results = new TestSupport.Results();

        QNBleDevice scanned = api.buildDevice(device("AA:BB:CC:DD:EE:01"), -55, adv(140), results);
        QNBleDevice model = api.buildFlutterDevice("0001", "AA:BB:CC:DD:EE:01");

        assertEquals(model.getMac(), scanned.getMac());
        assertEquals(model.getModeId(), scanned.getModeId());
        assertEquals(140, scanned.getDeviceType());
        assertEquals(model.getScaleCategory(), scanned.getScaleCategory());
        assertTrue(scanned.isSupportWifi());
        assertEquals("QN", scanned.getBluetoothName());
        assertEquals(-55, scanned.getRssi());
        // buildDevice adds no result code on success, unlike buildBroadcastDevice below, which
        // reports OK.
        assertTrue(results.codes.isEmpty());

        assertNull(api.buildDevice(device("AA:BB:CC:DD:EE:04"), -55, NOT_A_SCALE, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
    }

    @Test
    public void broadcastAndKitchenBuildersTakeOnlyTheirOwnType() {
        QNBleApi api = TestSupport.readyApi(MODELS);
        TestSupport.Results results = new TestSupport.Results();
        BluetoothDevice device = device("AA:BB:CC:DD:EE:02");

        // Type 121 becomes a broadcast device with weight 10.0, not complete, and the model id
        // from the record.
        QNBleBroadcastDevice broadcast = api.buildBroadcastDevice(device, -50, adv(121, 0, 0x03, 0xE8), results);
        assertEquals(10.0, broadcast.getWeight(), 0);
        assertEquals(false, broadcast.isComplete());
        assertEquals("0001", broadcast.getModeId());
        assertEquals(CheckStatus.OK.getCode(), results.last());
        // Type 123 builds a kitchen device without Bluetooth, whereas type 101 in the scan came
        // back with it.
        assertEquals(false, api.buildKitchenDevice(device, -50, adv(123), results).isBluetooth());

        // A scale record of the wrong kind fails with ERROR_DEVICE_TYPE. Bytes that are no scale
        // at all fail with ERROR_ILLEGAL_ARGUMENT instead.
        assertNull(api.buildBroadcastDevice(device, -50, adv(123), results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        assertNull(api.buildKitchenDevice(device, -50, adv(120, 1, 0, 0), results));
        assertEquals(CheckStatus.ERROR_DEVICE_TYPE.getCode(), results.last());
        assertNull(api.buildKitchenDevice(device, -50, NOT_A_SCALE, results));
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
    }

    @Test
    public void stateListenerHearsBluetoothTurnOffAndOn() {
        QNBleApi api = withBluetoothPermission();
        // The SDK is started with a file path that does not exist, and the state listener must
        // still work.
        api.initSdk("test", "/no/such/file", new TestSupport.Results());
        List<QNBLEState> states = new ArrayList<>();
        api.setBleStateListener(states::add);

        for (int state : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF,
                BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}) {
            TestSupport.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
            idle();
        }

        // Only settled states are reported; the two transitional ones are dropped.
        assertEquals(Arrays.asList(QNBLEState.PoweredOff, QNBLEState.PoweredOn), states);

        // Removed and set anew, a listener hears the state again.
        api.setBleStateListener(null);
        List<QNBLEState> later = new ArrayList<>();
        api.setBleStateListener(later::add);
        TestSupport.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        idle();
        assertEquals(Arrays.asList(QNBLEState.PoweredOff), later);
    }

    @Test
    public void systemStateNeedsTheBluetoothPermission() {
        QNBleApi api = withBluetoothPermission();
        shadowOf(adapter()).setEnabled(true);
        // The state is the ordinal of a QNBLEState and follows the adapter's enabled flag.
        assertEquals(QNBLEState.PoweredOn.ordinal(), api.getCurSystemBleState());
        shadowOf(adapter()).setEnabled(false);
        assertEquals(QNBLEState.PoweredOff.ordinal(), api.getCurSystemBleState());

        shadowOf(TestSupport.app()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        // With all three Bluetooth permissions denied, the answer is Unauthiorized, even though
        // the adapter flag was simply switched off before.
        assertEquals(QNBLEState.Unauthiorized.ordinal(), api.getCurSystemBleState());
    }

    @Test
    public void enhancedBroadcastAdvertisesUnlessIgnored() {
        QNBleApi api = TestSupport.readyApi(MODELS);
        shadowOf(adapter()).setEnabled(true);
        api.getConfig().setEnhanceBleBroadcast(true);
        // Enhanced broadcast and unit 1 decide what starting discovery advertises.
        api.getConfig().setUnit(1);
        api.setBleDeviceDiscoveryListener(new Heard());
        TestSupport.Results results = new TestSupport.Results();

        api.setIgnoreAdvertise(true);
        api.startBleDeviceDiscovery(results);
        // With advertising ignored, starting discovery leaves nothing advertised.
        assertNull(shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData());

        api.setIgnoreAdvertise(false);
        api.startBleDeviceDiscovery(results);
        // Once allowed, the manufacturer data under id 0x4E51 is eight zero bytes followed by unit
        // 1 converted by UnitTransform.bleToBroadcast.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, (byte) UnitTransform.bleToBroadcast(1)},
                shadowOf(adapter().getBluetoothLeAdvertiser()).getLastAdvertisingData().getManufacturerSpecificData().get(0x4E51));
    }
}
