/*
 * Drives QNBleApi's connect, disconnect and user-scale calls under Robolectric. Each call is
 * judged by the codes it reports into TestSupport.Results and by the scale and user each service
 * holds afterwards. Every test first passes its api through ready, which stops all services so a
 * scale left by an earlier test cannot satisfy an assert. Devices come from dev, which puts every
 * model at the same MAC. The broadcast and registration tests go through initApi instead, so the
 * Bluetooth receivers exist before send pushes intents through LocalBroadcastManager and idles the
 * main looper; recorder turns listener calls into strings.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sdk.core.internal.util.AppConstants;
import sdk.core.internal.util.FileDataParser;

/**
 * Connecting each kind of scale, the refusals on the way, disconnecting, the user-scale calls, and
 * the connection, OTA and registration events that follow.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /**
     * Shared by every device dev builds, so disconnectDevice(MAC) reaches whichever of them is
     * connected.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * Model table fed to the SDK. Single quotes are swapped for double quotes so the JSON reads
     * cleanly in Java source. Each modelId exercises one route: 0002 oneToOne, 0003 broadcastOnly,
     * 0004 vaScale, 0005 and 0007 supportWifi, 0005 supportBow, 0006 deviceType 160, 0008
     * scaleCategory 132.
     */
    private static final String MODELS = ("[{'modelId':'0001','deviceType':100,'scaleCategory':100,'defaultAlgorithm':3},"
            + "{'modelId':'0002','deviceType':124,'oneToOne':true},"
            + "{'modelId':'0003','deviceType':120,'broadcastOnly':true},"
            + "{'modelId':'0004','deviceType':140,'scaleCategory':128,'vaScale':true,'defaultAlgorithm':4},"
            + "{'modelId':'0005','deviceType':140,'scaleCategory':131,'supportBow':true,'supportWifi':true},"
            + "{'modelId':'0006','deviceType':160},"
            + "{'modelId':'0007','deviceType':100,'supportWifi':true},"
            + "{'modelId':'0008','deviceType':140,'scaleCategory':132}]").replace('\'', '"');
    /**
     * About thirty 365-day years before now. The 30L makes the product long, so 30 × 365 × 24 ×
     * 3600 × 1000 (about 9.5 × 10^11) does not overflow int.
     */
    private static final Date BIRTHDAY = new Date(System.currentTimeMillis() - 30L * 365 * 24 * 3600 * 1000);

    @Test
    public void eachConnectStartsItsServiceWithTheComputedCategoryAndAlgorithm() {
        // ready stopped every service, so each getScale below reads the scale set by the connect
        // just above it.
        QNBleApi api = ready(TestSupport.readyApi(MODELS));
        TestSupport.Results r = new TestSupport.Results();
        api.connectDevice(dev(api, "0001"), null, r);
        // Model 0001 keeps its configured scaleCategory 100 and defaultAlgorithm 3 on
        // ScaleBleService.
        assertEquals(100, ScaleBleService.getScale().getScaleCategory());
        assertEquals(3, ScaleBleService.getScale().getAlgorithm());
        QNUser muscle = new QNUser().build("u", 170, "female", BIRTHDAY, 0, UserShape.SHAPE_NORMAL, UserGoal.GOAL_GAIN_MUSCLE, 0, 1, 1, null);
        // A oneToOne model runs on ScaleBroadcastService; with this muscle-gain user the expected
        // algorithm is 5, although the model sets no algorithm.
        api.connectDevice(dev(api, "0002"), muscle, r);
        assertEquals(124, ScaleBroadcastService.getScale().getScaleCategory());
        assertEquals(5, ScaleBroadcastService.getScale().getAlgorithm());
        // broadcastOnly with deviceType 120 is expected to come out as category 121 on the same
        // broadcast service.
        api.connectDevice(dev(api, "0003"), null, r);
        assertEquals(121, ScaleBroadcastService.getScale().getScaleCategory());
        // The deviceType 160 model runs on HeightScaleBleService with category 100;
        // buildProtocolHandler reports 126 for the same model in a later test.
        api.connectDevice(dev(api, "0006"), null, r);
        assertEquals(100, HeightScaleBleService.getScale().getScaleCategory());

        // user(2, 7, 1) gives index 2, secret 7 and athlete type 1; with the Asia area the VA
        // service is expected to hold user algorithm 2 and fat grade 1.
        QNUserScaleConfig va = cfg(user(2, 7, 1), false, false);
        va.setQnAreaType(QNAreaType.AreaTypeAsia.getCode());
        api.connectUserScaleDevice(dev(api, "0004"), va, r);
        // The VA service is reached through getInstance, as in ready, rather than through a static
        // getScale.
        ScaleVAManagerService vaService = ScaleVAManagerService.getInstance(null);
        assertEquals(128, vaService.getScale().getScaleCategory());
        assertEquals(4, vaService.getScale().getAlgorithm());
        assertEquals(2, vaService.getUser().getAlgorithm());
        assertEquals(1, vaService.getUser().getFatGrade());
        // Model 0005 sets no defaultAlgorithm, and the WSP service reports algorithm 1 for it.
        api.connectWspDevice(dev(api, "0005"), cfg(user(3, 7, 0), false, false), r);
        assertEquals(131, ScaleWspBleService.getScale().getScaleCategory());
        assertEquals(1, ScaleWspBleService.getScale().getAlgorithm());
        // Six connects and six codes, all 0, so each connect reported exactly once.
        assertEquals(Collections.nCopies(6, 0), r.codes);
    }

    @Test
    public void wspAndUserScaleConnectsRefuseBadSettings() {
        QNBleApi api = ready(TestSupport.readyApi(MODELS));
        QNBleDevice wsp = dev(api, "0005");
        QNBleDevice va = dev(api, "0004");
        // Both passes send the same bad settings. Only the codes for a bad index and a bad secret
        // differ: 1108 and 1109 on the WSP path, 1106 and 1107 on the VA path.
        for (int pass = 0; pass < 2; pass++) {
            QNBleDevice d = pass == 0 ? wsp : va;
            int indexError = pass == 0 ? 1108 : 1106;
            int secretError = pass == 0 ? 1109 : 1107;
            // Asking for change and regist at once is refused with 1006.
            assertEquals(1006, connect(api, d, cfg(user(1, 1, 0), true, true)));
            // Index 0 and index 9 are both refused, with or without change.
            assertEquals(indexError, connect(api, d, cfg(user(0, 1, 0), false, false)));
            assertEquals(indexError, connect(api, d, cfg(user(9, 1, 0), true, false)));
            // Secret 0 and secret 10000 are both refused when regist is set.
            assertEquals(secretError, connect(api, d, cfg(user(1, 0, 0), false, true)));
            assertEquals(secretError, connect(api, d, cfg(user(1, 10000, 0), false, true)));
            // An empty WiFi name is refused even with a 16-character key.
            assertEquals(1006, connect(api, d, wifi(new QNWiFiConfig("", "", "http://s"), "0123456789abcdef")));
            // A 15-character key is refused; the same WiFi settings pass further down with the
            // 16-character key.
            assertEquals(1006, connect(api, d, wifi(new QNWiFiConfig("home", "", "http://s"), "0123456789abcde")));
        }
        // No refused connect left a scale on either service.
        assertNull(ScaleWspBleService.getScale());
        assertNull(ScaleVAManagerService.getInstance(null).getScale());

        // Model 0005 has supportBow, and a longitude of 181.5 is past the 180-degree limit. The
        // connect is refused with 1006 and no service starts.
        QNWspConfig bow = cfg(user(1, 1, 0), false, false);
        bow.setLongitude("181.5");
        bow.setLatitude("22.5");
        TestSupport.Results r = new TestSupport.Results();
        api.connectWspDevice(wsp, bow, r);
        assertEquals(Arrays.asList(1006), r.codes);
        assertNull(ScaleWspBleService.getScale());

        // An empty password is accepted, and the WiFi name reaches the scale held by the WSP
        // service.
        assertEquals(0, connect(api, wsp, wifi(new QNWiFiConfig("home", "", "http://s"), "0123456789abcdef")));
        assertEquals("home", ScaleWspBleService.getScale().getWspWiFIInfo().getWifiName());
    }

    @Test
    public void disconnectStopsOnlyTheConnectedScaleAfterTheDelay() {
        QNBleApi api = ready(TestSupport.readyApi(MODELS));
        // A kitchen scale connected first keeps only its own disconnect.
        api.setKitchenDataListener((QNBleKitchenDataListener) Proxy.newProxyInstance(QNBleKitchenDataListener.class.getClassLoader(),
                new Class<?>[]{QNBleKitchenDataListener.class}, (proxy, method, args) -> null));
        TestSupport.Results kitchen = new TestSupport.Results();
        // The kitchen scale sits at its own MAC, ending in 11, so the disconnect of MAC below
        // finds no scale of its own and still reports 0.
        api.connectBleKitchenDevice(api.buildKitchenDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
                "AA:BB:CC:DD:EE:11"), -60, new byte[]{6, (byte) 0xFF, 0x51, 0x4E, 101, 0, 1}, kitchen), kitchen);
        assertEquals(0, kitchen.last());
        TestSupport.Results nothing = new TestSupport.Results();
        api.disconnectDevice(MAC, nothing);
        assertEquals(Arrays.asList(0), nothing.codes);

        QNBleDevice d = dev(api, "0001");
        api.connectDevice(d, null, new TestSupport.Results());
        TestSupport.Results other = new TestSupport.Results();
        // A MAC other than the connected scale's is refused with 1006, and the scale stays up.
        api.disconnectDevice("AA:BB:CC:DD:EE:02", other);
        assertEquals(Arrays.asList(1006), other.codes);
        assertTrue(ScaleBleService.getScale() != null);

        TestSupport.Results r = new TestSupport.Results();
        // The scale is cleared at once, but the callback comes 200 ms later: at 199 ms nothing has
        // arrived, and after 1 ms more the single 0 does.
        api.disconnectDevice(d, r);
        assertNull(ScaleBleService.getScale());
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        assertTrue(r.codes.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(0), r.codes);

        // Disconnecting by MAC also stops the VA scale held by its manager.
        api.connectUserScaleDevice(dev(api, "0004"), cfg(user(1, 1, 0), false, false), new TestSupport.Results());
        api.disconnectDevice(MAC, new TestSupport.Results());
        assertNull(ScaleVAManagerService.getInstance(null).getScale());
    }

    @Test
    public void userScaleCallsNeedAConnectedScaleOfTheirKind() {
        QNBleApi api = ready(TestSupport.readyApi(MODELS));
        // One 1012 for each of the five calls in userScaleCalls while no user scale is connected.
        List<Integer> refused = Collections.nCopies(5, 1012);
        assertEquals(refused, userScaleCalls(api));
        // A plain BLE scale (0001) does not count as a user scale, so all five are still refused.
        api.connectDevice(dev(api, "0001"), null, new TestSupport.Results());
        assertEquals(refused, userScaleCalls(api));

        api.connectWspDevice(dev(api, "0005"), cfg(user(1, 1, 0), false, false), new TestSupport.Results());
        // On the WSP scale (0005) only restore and delete succeed; switch, identify weight and fat
        // switch still give 1012.
        assertEquals(Arrays.asList(0, 1012, 0, 1012, 1012), userScaleCalls(api));
        api.disconnectDevice(MAC, new TestSupport.Results());
        // Lets the delayed disconnect callback run now, so it does not land during the next
        // connect.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // A 132 scale also connects through connectWspDevice; its deletes go to the new WSP service.
        api.connectWspDevice(dev(api, "0008"), cfg(user(1, 1, 0), false, false), new TestSupport.Results());
        TestSupport.Results deleted = new TestSupport.Results();
        api.deleteScaleUsers(Arrays.asList(2, 3), deleted);
        assertEquals(Arrays.asList(0), deleted.codes);
        api.disconnectDevice(MAC, new TestSupport.Results());
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        // On the VA scale every call but restore succeeds.
        api.connectUserScaleDevice(dev(api, "0004"), cfg(user(1, 1, 0), false, false), new TestSupport.Results());
        assertEquals(Arrays.asList(1012, 0, 0, 0, 0), userScaleCalls(api));
        // The switch inside userScaleCalls set a muscle-gain user, which the VA user carries as
        // algorithm 5, as in the oneToOne case of the first test.
        assertEquals(5, ScaleVAManagerService.getInstance(null).getUser().getAlgorithm());
        TestSupport.Results r = new TestSupport.Results();
        // A slim, lose-fat user is refused with 1105 on the VA scale.
        api.switchUserScaleUser(new QNUser().build("u", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_SLIM, UserGoal.GOAL_LOSE_FAT, 0, 1, 1, null), r);
        assertEquals(Arrays.asList(1105), r.codes);
    }

    @Test
    public void protocolHandlerCarriesTheSetupWithoutStartingAService() {
        QNBleApi api = ready(TestSupport.readyApi(MODELS));
        TestSupport.Results r = new TestSupport.Results();
        // An anonymous delegate with no overrides is enough for buildProtocolHandler to accept it.
        QNBleProtocolDelegate delegate = new QNBleProtocolDelegate() {
        };
        QNUser user = user(1, 1, 0);
        // A handler holds its own scale and user; model 0006 comes out as category 126 here.
        assertEquals(126, api.buildProtocolHandler(dev(api, "0006"), user, delegate, r).getBleScale().getScaleCategory());
        QNBleProtocolHandler wifi = api.buildProtocolHandler(dev(api, "0007"), user, delegate, r);
        // supportWifi on model 0007 is expected to give category 130, and the male user gender 1.
        assertEquals(130, wifi.getBleScale().getScaleCategory());
        assertEquals(1, wifi.getBleUser().getGender());
        // A null delegate yields no handler and a 1006 code.
        assertNull(api.buildProtocolHandler(dev(api, "0001"), user, null, r));
        assertEquals(Arrays.asList(0, 0, 1006), r.codes);
        // Building handlers started no service.
        assertNull(ScaleBleService.getScale());
        assertNull(HeightScaleBleService.getScale());
    }

    @Test
    public void notificationInfoNeedsTheSdk() {
        QNBleApi api = TestSupport.newApi();
        // sdkReady is still false here: the first call reports 1008, and after sdkReady is set the
        // second reports 0.
        QNBleApi.lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
        TestSupport.Results r = new TestSupport.Results();
        api.setNotificationInfo("t", "c", r);
        QNBleApi.sdkReady = true;
        api.setNotificationInfo("t", "c", r);
        assertEquals(Arrays.asList(1008, 0), r.codes);
    }

    @Test
    public void wifiSettingsReachTheScaleThroughConnectDevice() throws Exception {
        QNBleApi api = initApi();
        TestSupport.Results r = new TestSupport.Results();
        // Three refusals that start no service: an ftp server URL gives 1014, a "short" password
        // gives 1014, and model 0001, which lacks supportWifi, gives 1012.
        api.connectDeviceSetWiFi(dev(api, "0005"), null, new QNWiFiConfig("home", "password1", "ftp://s"), r);
        api.connectDeviceSetWiFi(dev(api, "0007"), null, new QNWiFiConfig("home", "short", "http://s"), r);
        api.connectDeviceSetWiFi(dev(api, "0001"), null, new QNWiFiConfig("home", "password1", "http://s"), r);
        assertEquals(Arrays.asList(1014, 1014, 1012), r.codes);
        assertNull(ScaleWspBleService.getScale());

        // The accepted settings are stored on the WSP scale with their name and server URL.
        api.connectDeviceSetWiFi(dev(api, "0005"), null, new QNWiFiConfig("home", "password1", "http://s"), r);
        assertEquals(0, r.last());
        assertEquals("home", ScaleWspBleService.getScale().getWspWiFIInfo().getWifiName());
        assertEquals("http://s", ScaleWspBleService.getScale().getWspWiFIInfo().getServerUrl());
        // An empty password is accepted for 0007, which runs on ScaleBleService with category 130,
        // as in the protocol handler test.
        api.connectDeviceSetWiFi(dev(api, "0007"), null, new QNWiFiConfig("home", "", "http://s"), r);
        assertEquals(130, ScaleBleService.getScale().getScaleCategory());
    }

    @Test
    public void connectionBroadcastsOfTheScaleReachTheConnectionListener() throws Exception {
        QNBleApi api = initApi();
        List<String> calls = new ArrayList<>();
        api.setBleConnectionChangeListener(recorder(QNBleConnectionChangeListener.class, calls));
        api.connectDevice(dev(api, "0001"), null, new TestSupport.Results());
        // States 1 to 4 become onConnecting, onConnected, onDisconnecting and onDisconnected;
        // state 21 produces no call.
        for (int state : new int[]{1, 2, 3, 4, 21}) {
            send("com.dravanex.ble.BROADCAST_CONNECTION_STATE", MAC, "com.dravanex.ble.EXTRA_CONNECTION_STATE", state);
        }
        // Both the ready and the start-interacting broadcasts become onStartInteracting, so that
        // call is expected twice.
        send("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED", MAC, null, 0);
        send("com.dravanex.ble.DEVICE_READY", MAC, null, 0);
        send("com.dravanex.ble.BROADCAST_ON_START_INTERACTING", MAC, null, 0);
        // An error broadcast passes its code through; the connect timeout that follows is reported
        // as code 8.
        send("com.dravanex.ble.BROADCAST_ERROR", MAC, "com.dravanex.ble.EXTRA_ERROR_CODE", 133);
        send("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME", MAC, null, 0);
        // A broadcast for another MAC is dropped.
        send("com.dravanex.ble.BROADCAST_CONNECTION_STATE", "AA:BB:CC:DD:EE:02", "com.dravanex.ble.EXTRA_CONNECTION_STATE", 2);
        assertEquals(Arrays.asList("onConnecting " + MAC, "onConnected " + MAC, "onDisconnecting " + MAC,
                "onDisconnected " + MAC, "onServiceSearchComplete " + MAC, "onStartInteracting " + MAC,
                "onStartInteracting " + MAC, "onConnectError " + MAC + " 133", "onConnectError " + MAC + " 8"), calls);
    }

    @Test
    public void otaBroadcastsOfTheScaleReachTheOtaListener() {
        QNBleApi api = ready(TestSupport.readyApi(MODELS));
        QNWspConfig config = cfg(user(1, 1, 0), false, false);
        config.setOtaConfig(new QNBleOTAConfig(new byte[]{1, 2}, 3));
        TestSupport.Results r = new TestSupport.Results();
        // Without an OTA listener, a config carrying OTA settings is refused with 1011; the same
        // connect passes once the listener is set.
        api.connectWspDevice(dev(api, "0005"), config, r);
        List<String> calls = new ArrayList<>();
        api.setQNBleOTAListener(recorder(QNBleOTAListener.class, calls));
        api.connectWspDevice(dev(api, "0005"), config, r);
        assertEquals(Arrays.asList(1011, 0), r.codes);

        // An error before the OTA start is not reported to the OTA listener.
        send("com.dravanex.ble.BROADCAST_ERROR", MAC, "com.dravanex.ble.EXTRA_ERROR_CODE", 133);
        send("action_ota_start", MAC, null, 0);
        send("action_ota_progress", MAC, "extra_ota_progress", 40);
        // After the start, the first error becomes onOTAFailed with code 133, and the next one
        // (134) is not reported.
        send("com.dravanex.ble.BROADCAST_ERROR", MAC, "com.dravanex.ble.EXTRA_ERROR_CODE", 133);
        send("com.dravanex.ble.BROADCAST_ERROR", MAC, "com.dravanex.ble.EXTRA_ERROR_CODE", 134);
        send("action_ota_upgrading", MAC, null, 0);
        send("action_ota_completed", MAC, null, 0);
        // A failure after completion still arrives, with code 5; the start for another MAC below
        // is dropped.
        send("action_ota_failed", MAC, "extra_ota_error_code", 5);
        send("action_ota_start", "AA:BB:CC:DD:EE:02", null, 0);
        assertEquals(Arrays.asList("onOTAStart " + MAC, "onOTAProgress " + MAC + " 40", "onOTAFailed " + MAC + " 133",
                "onOTAUpgrading " + MAC, "onOTACompleted " + MAC, "onOTAFailed " + MAC + " 5"), calls);
    }

    @Test
    public void wifiScaleRegistersOncePerMac() throws Exception {
        QNBleApi api = initApi();
        // A local server that records registrations; qn.server.url points the SDK at the port that
        // start(0) picked.
        StandInServer server = new StandInServer();
        System.setProperty("qn.server.url", "http://127.0.0.1:" + server.start(0));
        TestSupport.Results r = new TestSupport.Results();
        // Only model 0007 registers; 0005 and 0001 are answered with 1012.
        api.registerWiFiBleDevice(dev(api, "0005"), r);
        api.registerWiFiBleDevice(dev(api, "0001"), r);
        api.registerWiFiBleDevice(dev(api, "0007"), r);
        // Registration codes arrive on the main thread after the network call, so awaitMain polls
        // until three have come.
        awaitMain(r, 3);
        server.stop();
        assertEquals(Arrays.asList(1012, 1012, 0), r.codes);
        assertTrue(server.isRegistered("reg-app", MAC));

        // The server is down now: the registered MAC is answered at once, a new one fails.
        api.registerWiFiBleDevice(dev(api, "0007"), r);
        assertEquals(Arrays.asList(1012, 1012, 0, 0), r.codes);
        // A new MAC needs the server, which is now down, so after the wait its code is 1013.
        api.registerWiFiBleDevice(new QNBleDevice().buildFromModel("0007", "AA:BB:CC:DD:EE:03"), r);
        awaitMain(r, 5);
        assertEquals(Arrays.asList(1012, 1012, 0, 0, 1013), r.codes);
    }

    @Test
    public void logListenerGetsSdkLogLines() {
        QNBleApi api = TestSupport.newApi();
        List<String> lines = new ArrayList<>();
        // Every SDK log line is added to lines; connectDevice is expected to log its own name.
        api.setLogListener(lines::add);
        api.connectDevice(dev(api, "0001"), null, new TestSupport.Results());
        assertTrue(lines.stream().anyMatch(l -> l.contains("connectDevice")));
        // With the listener cleared, the same connect adds nothing.
        api.setLogListener(null);
        lines.clear();
        api.connectDevice(dev(api, "0001"), null, new TestSupport.Results());
        assertTrue(lines.isEmpty());
    }

    /** restore, switch, delete, identify weight, fat switch: the codes they report. */
    private static List<Integer> userScaleCalls(QNBleApi api) {
        // All five calls share one Results, so the list order is the call order: restore, switch,
        // delete, identify weight, fat switch.
        TestSupport.Results r = new TestSupport.Results();
        api.restoreFactorySettingsCallback(r);
        // A muscle-gain user, which the VA test later reads back as algorithm 5.
        api.switchUserScaleUser(new QNUser().build("u", 170, "male", BIRTHDAY, 0, UserShape.SHAPE_NORMAL, UserGoal.GOAL_GAIN_MUSCLE, 0, 1, 1, null), r);
        api.deleteScaleUsers(Arrays.asList(2, 3), r);
        api.updateUserScaleIdentifyWeight(60, r);
        api.setFatMeasurementSwitch(true, true, r);
        return r.codes;
    }

    /**
     * Picks the VA or WSP connect from the device itself and checks that exactly one code came
     * back, so a path that reports twice or never fails here.
     */
    private static int connect(QNBleApi api, QNBleDevice device, QNUserScaleConfig config) {
        TestSupport.Results r = new TestSupport.Results();
        if (device.isVaScale()) {
            api.connectUserScaleDevice(device, config, r);
        } else {
            api.connectWspDevice(device, config, r);
        }
        assertEquals(1, r.codes.size());
        return r.last();
    }

    /**
     * A valid user config with WiFi, an OTA URL and an encryption key added; the tests vary only
     * the WiFi settings and the key.
     */
    private static QNUserScaleConfig wifi(QNWiFiConfig wifi, String key) {
        QNUserScaleConfig config = cfg(user(1, 1, 0), false, false);
        config.setWifiConfig(wifi);
        config.setOtaUrl("http://ota");
        config.setEncryption(key);
        return config;
    }

    /**
     * change and regist go straight into the config; setting both at once is refused.
     */
    private static QNUserScaleConfig cfg(QNUser user, boolean change, boolean regist) {
        QNUserScaleConfig config = new QNUserScaleConfig();
        config.setCurUser(user);
        config.setChange(change);
        config.setRegist(regist);
        return config;
    }

    /**
     * A male user of 170 cm born on BIRTHDAY, with no shape or goal; index and secret are passed
     * through for the range checks.
     */
    private static QNUser user(int index, int secret, int athleteType) {
        return new QNUser().build("u", 170, "male", BIRTHDAY, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0, index, secret, null);
    }

    private static QNBleDevice dev(QNBleApi api, String modelId) {
        return api.buildFlutterDevice(modelId, MAC);
    }

    /** Bluetooth on, a data listener set, every scale stand-in stopped. */
    private static QNBleApi ready(QNBleApi api) {
        // Turns Bluetooth on in the shadow adapter and sets a data listener whose records nobody
        // reads.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api.setDataListener(recorder(QNScaleDataListener.class, new ArrayList<>()));
        // getScale is static on these services, so each one is stopped here to clear a scale left
        // by an earlier test.
        ScaleBleService.stop(null);
        ScaleBroadcastService.stop(null);
        ScaleWspBleService.stop(null);
        HeightScaleBleService.stop(null);
        ScaleVAManagerService.getInstance(null).stopConnect();
        return api;
    }

    /** An api whose initSdk ran (and failed), so its Bluetooth receivers exist, then made ready. */
    private static QNBleApi initApi() throws InterruptedException {
        QNBleApi api = TestSupport.newApi();
        TestSupport.Results r = new TestSupport.Results();
        // The missing file makes initSdk fail in the background; await waits for that callback,
        // and idle runs what it posted.
        api.initSdk("reg-app", "/no/such/file", r);
        r.await();
        shadowOf(Looper.getMainLooper()).idle();
        // Applies the models directly and sets sdkReady, which makes the api usable without a file
        // that passes the licence check.
        AppConstants.applyFileData(FileDataParser.parse("{\"appId\":\"reg-app\",\"models\":" + MODELS + "}"));
        QNBleApi.sdkReady = true;
        return ready(api);
    }

    /** A listener that writes each call as "method mac args...". */
    private static <T> T recorder(Class<T> type, List<String> calls) {
        // Object methods are answered here, so equals, hashCode and toString never reach the cast
        // below, which expects a device as the first argument.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : type.getName();
            }
            // Every recorded listener method takes the device first; the remaining arguments are
            // appended as text, and a null shows as "null".
            StringBuilder call = new StringBuilder(method.getName()).append(' ').append(((QNBleDevice) args[0]).getMac());
            for (int i = 1; i < args.length; i++) {
                call.append(' ').append(args[i]);
            }
            calls.add(call.toString());
            return null;
        }));
    }

    private static void send(String action, String mac, String extra, int value) {
        // Every intent carries the device address; the int extra is added only when its key is
        // given.
        Intent intent = new Intent(action).putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", mac);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        LocalBroadcastManager.getInstance(TestSupport.app()).sendBroadcast(intent);
        // Idling runs the receivers now, so the caller can assert straight after send.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitMain(TestSupport.Results r, int count) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round so posted
        // callbacks run. It returns without failing when time runs out and leaves the assert to
        // report.
        for (int i = 0; i < 1000 && r.codes.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
