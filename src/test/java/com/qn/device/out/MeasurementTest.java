/*
 * Drives finished measurements through the SDK's public API under Robolectric. Each test builds a
 * ready QNBleApi from a model list and connects a device built from a model id. It then posts the
 * broadcasts a scale would send and checks what reaches the QNScaleDataListener, whose callbacks
 * fill the fields events, last and stored. Local broadcasts only land once the main looper is
 * idled, so the helper that sends also idles. The later tests cover recomputing against an earlier
 * measurement, rebuilding data from raw values, the physique estimate that the file data switches
 * on, and parcel round-trips.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.listener.QNScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import sdk.core.internal.util.AppConstants;
import sdk.core.internal.util.FileDataParser;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    /**
     * Model 0001 shows items 3 to 5. Model 0002 adds eight-electrode support, a device type and a
     * longer item list, so each test picks its feature set by model id.
     */
    private static final String MODELS = "[{\"modelId\":\"0001\",\"showItems\":[3,4,5]},{\"modelId\":\"0002\","
            + "\"deviceType\":140,\"supportEightElectrodes\":true,\"showItems\":[3,6,7,12,13,16,19]}]";
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * send fills this extra with MAC when it is missing, so receivers take the broadcast as coming
     * from the connected device.
     */
    private static final String ADDRESS = "com.dravanex.ble.EXTRA_DEVICE_ADDRESS";
    private static final String C = "com.dravanex.scale.constant.";
    /**
     * Every BleScaleData carries this fixed time, so tests can compare it exactly after it has
     * passed through the SDK.
     */
    private static final Date TIME = new Date(1700000000000L);
    /**
     * 365 days in milliseconds, 31,536,000,000, used by user() to place the birth date.
     */
    private static final long YEAR = 365L * 24 * 3600 * 1000;

    private QNBleApi api;
    /**
     * Lines in arrival order for weight, battery, state and height-fail calls. Measurements and
     * stored lists go to their own fields instead.
     */
    private final List<String> events = new ArrayList<>();
    private QNScaleData last;
    private List<QNScaleStoreData> stored;

    /**
     * Scale-event and serial-number callbacks do nothing, which keeps events down to the four
     * kinds the routing test compares.
     */
    private final QNScaleDataListener listener = new QNScaleDataListener() {
        public void onGetUnsteadyWeight(QNBleDevice d, double w) { events.add("weight " + w); }
        public void onGetScaleData(QNBleDevice d, QNScaleData data) { last = data; }
        public void onGetStoredScale(QNBleDevice d, List<QNScaleStoreData> list) { stored = list; }
        public void onGetElectric(QNBleDevice d, int e) { events.add("electric " + e); }
        public void onScaleStateChange(QNBleDevice d, int s) { events.add("state " + s); }
        public void onMeasureHeightFail(QNBleDevice d) { events.add("height fail"); }
        public void onScaleEventChange(QNBleDevice d, int e) { }
        public void readSnComplete(QNBleDevice d, String sn) { }
    };

    private QNUser user(String gender, int height, int age) {
        // 30 years of 365 days fall about 7 leap days short of 30 calendar years. The extra 20
        // days move the birthday safely past that point, so the whole-year age comes out as the
        // age asked for.
        return api.buildUser("u", height, gender, new Date(System.currentTimeMillis() - age * YEAR - 20L * 86400000),
                new TestSupport.Results());
    }

    private QNUser connect(String modelId, QNUser user) {
        TestSupport.Results results = new TestSupport.Results();
        // The device comes from the model list, so the model's flags decide which items a
        // measurement yields. OK here is required before any data is sent.
        api.connectDevice(api.buildFlutterDevice(modelId, MAC), user, results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        return user;
    }

    private QNUser ready(String modelId) {
        api = TestSupport.readyApi(MODELS);
        shadowOf(BleUtils.getBluetoothAdapter(TestSupport.app())).setEnabled(true);
        api.setDataListener(listener);
        return connect(modelId, user("male", 175, 30));
    }

    private static BleScaleData data(double weight, int r50, int r500) {
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setResistance50(r50);
        data.setResistance500(r500);
        data.setMeasureTime(TIME);
        data.setMac(MAC);
        data.setHasMeasured(true);
        return data;
    }

    private static void send(Intent intent) {
        if (!intent.hasExtra(ADDRESS)) {
            intent.putExtra(ADDRESS, MAC);
        }
        // Delivery is queued on the main looper, so idling it runs every matching receiver before
        // the caller asserts.
        LocalBroadcastManager.getInstance(TestSupport.app()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private QNScaleData measure(BleScaleData data) {
        // Cleared first so that assertNotNull proves this broadcast produced data, not an earlier
        // one.
        last = null;
        send(new Intent(C + "BROADCAST_GET_REAL_TIME_DATA").putExtra(C + "EXTRA_GET_REAL_TIME_DATA", data));
        assertNotNull(last);
        return last;
    }

    private static TreeSet<Integer> types(QNScaleData data) {
        // A sorted set makes type comparisons independent of order and of repeats.
        TreeSet<Integer> types = new TreeSet<>();
        for (QNScaleItemData item : data.getAllItem()) {
            types.add(item.getType());
        }
        return types;
    }

    @Test
    public void finishedMeasurementReachesListenerWithModelItems() {
        ready("0001");
        QNScaleData man = measure(data(75.0, 500, 450));
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 4, 5)), types(man));
        assertEquals(75.0, man.getItemValue(1), 0);
        // 75 kg over 1.75 m squared is 24.49, shown as 24.5.
        assertEquals(24.5, man.getItemValue(2), 0);
        double fat = man.getItemValue(3);
        assertTrue(fat > 12 && fat < 28);
        assertTrue(man.getItemValue(4) > 5 && man.getItemValue(4) < fat);
        assertTrue(man.getItemValue(5) >= 1 && man.getItemValue(5) < 20);
        assertEquals(TIME, man.getMeasureTime());

        // Only the person changes here. The same raw data must then give clearly more fat for a
        // 50-year-old woman and less for a 190 cm man.
        connect("0001", user("female", 165, 50));
        double womanFat = measure(data(75.0, 500, 450)).getItemValue(3);
        assertTrue(womanFat > fat + 5 && womanFat < 50);
        connect("0001", user("male", 190, 30));
        assertTrue(measure(data(75.0, 500, 450)).getItemValue(3) < fat - 2);

        // The 190 cm user is still connected, so BMI is 60 / 1.9² = 16.62, shown as 16.6. Zero
        // resistances leave items 3 to 5 at 0.
        QNScaleData noResistance = measure(data(60.0, 0, 0));
        assertEquals(60.0, noResistance.getItemValue(1), 0);
        assertEquals(16.6, noResistance.getItemValue(2), 0);
        for (int type : new int[]{3, 4, 5}) {
            assertEquals(0.0, noResistance.getItemValue(type), 0);
        }
        assertEquals(0, noResistance.getResistance50());
    }

    @Test
    public void eightElectrodeMeasurementAddsSegmentItems() {
        ready("0002");
        BleScaleData data = data(70.0, 520, 460);
        data.setHeartRate(68);
        // The per-segment setters below only count once the eight-data flag is set, as the repeat
        // with the flag off shows.
        data.setEightData(true);
        data.setResistanceRH20(330); data.setResistanceLH20(335); data.setResistanceT20(28);
        data.setResistanceRF20(260); data.setResistanceLF20(262);
        data.setResistanceRH100(300); data.setResistanceLH100(330); data.setResistanceT100(24);
        data.setResistanceRF100(235); data.setResistanceLF100(240);
        QNScaleData eight = measure(data);
        TreeSet<Integer> types = types(eight);
        for (int type = 101; type <= 117; type++) {
            assertTrue("type " + type, types.contains(type));
        }
        for (int type = 21; type <= 34; type++) {
            assertTrue("type " + type, types.contains(type));
        }
        // Item 16 carries the heart rate set on the data.
        assertEquals(68.0, eight.getItemValue(16), 0);
        // Segments: the right arm has the lower resistance, a leg more muscle than an arm.
        assertTrue(eight.getItemValue(101) > eight.getItemValue(102));
        assertTrue(eight.getItemValue(104) > 1.5 * eight.getItemValue(101));
        assertTrue(eight.getItemValue(103) > eight.getItemValue(104));
        // Item 27 must track item 13 within 0.3. Item 22 must equal weight times item 3 as a
        // percentage: 70 kg at 20 gives 14.
        assertEquals(eight.getItemValue(13), eight.getItemValue(27), 0.3);
        assertEquals(70 * eight.getItemValue(3) / 100, eight.getItemValue(22), 0.3);

        data.setEightData(false);
        assertTrue(types(measure(data)).stream().noneMatch(t -> t > 100));

        // A visitor recomputation that fails leaves no adapter behind.
        new QNScaleData().adjustVisitorData(TestSupport.app(), eight.getHmac(), null);
        assertNull(ResistanceAdjustManager.getInstance().getAdjustAdapter());
    }

    @Test
    public void receiverRoutesScaleEventsOfItsDevice() {
        ready("0001");
        send(new Intent("com.dravanex.ble.BROADCAST_CONNECTION_STATE").putExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 7));
        send(new Intent(C + "BROADCAST_GET_REAL_TIME_WEIGHT").putExtra(C + "EXTRA_GET_REAL_TIME_WEIGHT", 60.5));
        send(new Intent(C + "BROADCAST_GET_BATTERY_DATA").putExtra(C + "EXTRA_GET_BATTERY_DATA", 80));
        send(new Intent("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL"));
        send(new Intent(C + "BROADCAST_GET_REAL_TIME_WEIGHT").putExtra(C + "EXTRA_GET_REAL_TIME_WEIGHT", 61.0)
                .putExtra(ADDRESS, "AA:BB:CC:DD:EE:02"));
        assertEquals(Arrays.asList("state 7", "weight 60.5", "electric 80", "height fail"), events);

        // Set again, the listener hears each event once: the earlier receivers are gone.
        api.setDataListener(listener);
        events.clear();
        send(new Intent(C + "BROADCAST_GET_BATTERY_DATA").putExtra(C + "EXTRA_GET_BATTERY_DATA", 80));
        assertEquals(Arrays.asList("electric 80"), events);

        ArrayList<BleScaleData> list = new ArrayList<>(Arrays.asList(data(75.0, 500, 450), data(74.0, 0, 0)));
        send(new Intent(C + "BROADCAST_GET_STORE_DATA").putParcelableArrayListExtra(C + "EXTRA_GET_STORE_DATA", list));
        assertEquals(2, stored.size());
        assertEquals(TIME, stored.get(0).getMeasureTime());
        // Regenerated stored data must match, item by item, a live measurement of the same values
        // for the same connected user.
        QNScaleData kept = stored.get(0).generateScaleData();
        assertEquals(TIME, kept.getMeasureTime());
        for (QNScaleItemData item : measure(data(75.0, 500, 450)).getAllItem()) {
            assertEquals(item.getValue(), kept.getItemValue(item.getType()), 0);
        }
        // The second record has zero resistances, so its item 3 is 0.
        assertEquals(0.0, stored.get(1).generateScaleData().getItemValue(3), 0);
    }

    @Test
    public void setFatThresholdRecomputesAgainstEarlierMeasurement() {
        ready("0001");
        QNScaleData first = measure(data(75.0, 500, 450));
        QNScaleData second = measure(data(75.0, 508, 455));
        double fat = second.getItemValue(3);
        // The two resistance pairs must move item 3 by more than 0.05, or the threshold cases
        // below could not be told apart.
        assertNotEquals(first.getItemValue(3), fat, 0.05);

        TestSupport.Results results = new TestSupport.Results();
        // At threshold 0.1 the gap to the first measurement is too large, so second keeps its own
        // value. At 2.0 it falls inside, and second takes the first's item 3 and resistance.
        second.setFatThreshold(first.getHmac(), 0.1, results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(fat, second.getItemValue(3), 0);
        second.setFatThreshold(first.getHmac(), 2.0, results);
        assertEquals(CheckStatus.OK.getCode(), results.last());
        assertEquals(first.getItemValue(3), second.getItemValue(3), 0);
        assertEquals(first.getResistance50(), second.getResistance50());

        second.setFatThreshold("", 2.0, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // An hmac from a zero-resistance measurement is refused, just like a blank one.
        second.setFatThreshold(measure(data(75.0, 0, 0)).getHmac(), 2.0, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        // Data that never went through a measurement fails after the adapter is in place; it is
        // removed all the same.
        new QNScaleData().setFatThreshold(first.getHmac(), 2.0, results);
        assertEquals(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), results.last());
        assertNull(ResistanceAdjustManager.getInstance().getAdjustAdapter());
    }

    @Test
    public void generateScaleDataGivesSameItemsOnlyForOwnValues() {
        QNUser user = ready("0001");
        BleScaleData data = data(68.3, 503, 451);
        data.setHeartRate(72);
        QNScaleData own = measure(data);
        int r50 = own.getResistance50();
        int r500 = own.getResistance500();
        // The same user, model, weight, resistances, heart rate, hmac and time reproduce every
        // item and the resistance exactly.
        QNScaleData again = api.generateScaleData(user, "0001", 68.3, r50, r500, 72, own.getHmac(), TIME);
        assertNotNull(again);
        assertEquals(types(own), types(again));
        for (QNScaleItemData item : own.getAllItem()) {
            assertEquals("type " + item.getType(), item.getValue(), again.getItemValue(item.getType()), 0);
        }
        assertEquals(r50, again.getResistance50());

        // 0.4 kg off is still accepted. 0.6 kg off, one second later, another model or heart rate
        // 73 all give null.
        assertNotNull(api.generateScaleData(user, "0001", 68.7, r50, r500, 72, own.getHmac(), TIME));
        assertNull(api.generateScaleData(user, "0001", 68.9, r50, r500, 72, own.getHmac(), TIME));
        assertNull(api.generateScaleData(user, "0001", 68.3, r50, r500, 72, own.getHmac(), new Date(TIME.getTime() + 1000)));
        assertNull(api.generateScaleData(user, "0002", 68.3, r50, r500, 72, own.getHmac(), TIME));
        assertNull(api.generateScaleData(user, "0001", 68.3, r50, r500, 73, own.getHmac(), TIME));
    }

    @Test
    public void physiqueCalculationFollowsFileSetting() {
        api = TestSupport.readyApi(MODELS);
        QNUser woman = user("female", 160, 40);
        // Without physique enabled in the file data, the estimate is null.
        assertNull(api.physiqueCalculation(woman, QNAreaType.AreaTypeAsia.getCode(), 60, TIME));

        AppConstants.applyFileData(FileDataParser.parse("{\"appId\":\"test\",\"physique\":true,\"models\":" + MODELS + "}"));
        QNScaleData estimate = api.physiqueCalculation(woman, QNAreaType.AreaTypeAsia.getCode(), 60, TIME);
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3, 6, 12, 13)), types(estimate));
        // BMI is 60 / 1.6² = 23.44, shown as 23.4.
        assertEquals(23.4, estimate.getItemValue(2), 0);
        double fat = estimate.getItemValue(3);
        assertTrue(fat > 25 && fat < 40);
        // Item 12 is weight times the non-fat share: at 30 fat, 60 × 0.7 = 42.
        assertEquals(60 * (1 - fat / 100), estimate.getItemValue(12), 0.1);
        assertTrue(estimate.getItemValue(6) > 40 && estimate.getItemValue(6) < 60);
        // Area code 0 is passed for the man. His fat must sit more than 8 points below hers at the
        // same height, age and weight.
        double manFat = api.physiqueCalculation(user("male", 160, 40), 0, 60, TIME).getItemValue(3);
        assertTrue(manFat < fat - 8);
    }

    @Test
    public void scaleDataSurvivesParcelWithoutItems() {
        ready("0001");
        QNScaleData data = measure(data(75.0, 500, 450));
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Reading must start at the beginning of what was written.
        parcel.setDataPosition(0);
        QNScaleData copy = QNScaleData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(data.getHmac(), copy.getHmac());
        assertEquals(TIME, copy.getMeasureTime());
        assertEquals(75.0, copy.getWeight(), 0);
        assertEquals(data.getResistance50(), copy.getResistance50());
        assertEquals(data.getResistance500(), copy.getResistance500());
        assertEquals(175.0, copy.getHeight(), 0);
        assertEquals("male", copy.getQnUser().getGender());
        // Identity, time, weight, resistances and user come through, but the item list does not.
        assertTrue(copy.getAllItem().isEmpty());
    }
}
