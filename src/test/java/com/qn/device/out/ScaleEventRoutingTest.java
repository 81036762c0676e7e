/*
 * Checks where a user-register broadcast ends up: the API picks the plain or the WSP registration
 * callback by the listener's type, and only for the connected address. connectAndRegister builds a
 * fresh API and connects a device at MAC. It then posts one register broadcast for the chosen
 * address, idles the main looper and returns what the recorder logged.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.scale.wsp.model.recieve.UserRegisterResult;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNUserScaleDataListener;
import com.qn.device.listener.QNWspScaleDataListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleEventRoutingTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /** Writes each call down as "name:argument". */
    static class Recorder implements QNUserScaleDataListener {
        final List<String> calls = new ArrayList<>();

        public void onGetUnsteadyWeight(QNBleDevice device, double weight) { calls.add("unsteady"); }
        public void onGetScaleData(QNBleDevice device, QNScaleData data) { calls.add("data"); }
        public void onGetStoredScale(QNBleDevice device, List<QNScaleStoreData> list) { calls.add("stored"); }
        public void onGetElectric(QNBleDevice device, int electric) { calls.add("electric"); }
        public void onScaleStateChange(QNBleDevice device, int status) { calls.add("state:" + status); }
        public void onMeasureHeightFail(QNBleDevice device) { calls.add("heightFail"); }
        public void onScaleEventChange(QNBleDevice device, int event) { calls.add("event:" + event); }
        public void readSnComplete(QNBleDevice device, String sn) { calls.add("sn:" + sn); }
        public void registerUserComplete(QNBleDevice device, QNUser user) { calls.add("register:" + user.getIndex()); }
    }

    /**
     * Adds the WSP callbacks, so the same flow shows whether registration takes the WSP path.
     */
    static class WspRecorder extends Recorder implements QNWspScaleDataListener {
        public void wspRegisterUserComplete(QNBleDevice device, QNUser user) { calls.add("wspRegister:" + user.getIndex()); }
        public void wspReadSnComplete(QNBleDevice device, String sn) { calls.add("wspSn:" + sn); }
        public void wspRestoreFactorySettings(QNBleDevice device, boolean success) { calls.add("reset:" + success); }
        public void wspLocationSyncStatus(QNBleDevice device, boolean success) { calls.add("location:" + success); }
    }

    private static List<String> connectAndRegister(Recorder listener, String address) {
        QNBleApi api = TestSupport.readyApi("[{\"modelId\":\"0001\"}]");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api.setDataListener(listener);
        QNUser user = api.buildUser("u1", 170, "male", new Date(0), new TestSupport.Results());
        TestSupport.Results results = new TestSupport.Results();
        api.connectDevice(api.buildFlutterDevice("0001", MAC), user, results);
        assertEquals(CheckStatus.OK.getCode(), results.last());

        Intent intent = new Intent("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        intent.putExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS", address);
        // A successful result with index 3, which the listener must see through the user's
        // getIndex.
        intent.putExtra("com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA", new UserRegisterResult(true, 3));
        LocalBroadcastManager.getInstance(TestSupport.app()).sendBroadcast(intent);
        // Local broadcasts reach their receivers only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return listener.calls;
    }

    @Test
    public void registrationGivesUserItsIndexThroughTheRightListener() {
        // A plain listener hears event 4 and then register:3. A WSP listener hears the same event
        // and wspRegister:3 instead, never both.
        assertEquals(Arrays.asList("event:4", "register:3"), connectAndRegister(new Recorder(), MAC));
        assertEquals(Arrays.asList("event:4", "wspRegister:3"), connectAndRegister(new WspRecorder(), MAC));
    }

    @Test
    public void eventForUnknownAddressReachesNoListener() {
        // The address matches no connected device, so even event 4 is missing. Both calls
        // therefore come from the register broadcast, not from connecting.
        assertEquals(Collections.emptyList(), connectAndRegister(new WspRecorder(), "11:22:33:44:55:66"));
    }
}
