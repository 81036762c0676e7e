/*
 * Listens for the scan service's start, stop, failure and device broadcasts and relays each as one
 * call on the discovery listener given at construction. Device broadcasts are first filtered by
 * ScanResultChecker and the scale check. They are then sorted by scale type into one of three
 * device classes, each built from the scan result before its discover callback. A stop request
 * goes through the service, and its stop broadcast comes back here, so onStopScan fires only when
 * that broadcast arrives.
 */
package sdk.core.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;

import sdk.core.internal.util.ScanResultChecker;

/**
 * Turns BleScanService's broadcasts into discovery listener calls. An advertisement becomes a
 * QNBleBroadcastDevice (types 120, 121), a QNBleKitchenDevice (101, 123) or a QNBleDevice (the
 * other scale types); one that is no scale's is dropped.
 */
public class DeviceScanReceiver extends BroadcastReceiver {
    private final QNBleDeviceDiscoveryListener listener;
    private final Context context;

    /**
     * @param handler not needed: local broadcasts already arrive on the main thread
     */
    public DeviceScanReceiver(QNBleDeviceDiscoveryListener listener, Handler handler, Context context) {
        this.listener = listener;
        // The application context is kept so a long-lived receiver never holds an Activity; it is
        // also the context handed to broadcast devices when they are built.
        this.context = context.getApplicationContext();
    }

    /**
     * Stops QNBleApi's scan; the stop comes back to onReceive as ACTION_STOP_SCAN.
     */
    public void stopScan() {
        BleScanService.stopScan(context, QNBleApi.SCAN_ID);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BleScanService.ACTION_START_SCAN.equals(action)) {
            listener.onStartScan();
        } else if (BleScanService.ACTION_STOP_SCAN.equals(action)) {
            listener.onStopScan();
        } else if (BleScanService.ACTION_SCAN_FAIL.equals(action)) {
            // A failure broadcast without a code reports 0.
            listener.onScanFail(intent.getIntExtra(BleScanService.EXTRA_FAIL_CODE, 0));
        } else if (BleScanService.ACTION_DEVICE_APPEAR.equals(action)) {
            onDevice(intent.getParcelableExtra(BleScanService.EXTRA_SCAN_RESULT));
        }
    }

    private void onDevice(ScanResult scanResult) {
        // Invalid results are dropped before any getter below is used, since every branch
        // dereferences the device or its scan record.
        if (!ScanResultChecker.isValid(scanResult) || !ScaleBleUtils.isQNScale(scanResult)) {
            return;
        }
        int type = ScaleBleUtils.checkScaleType(scanResult);
        if (type == 120 || type == 121) {
            QNBleBroadcastDevice device = new QNBleBroadcastDevice();
            device.buildData(context, scanResult);
            listener.onBroadcastDeviceDiscover(device);
        } else if (type == 101 || type == 123) {
            QNBleKitchenDevice device = new QNBleKitchenDevice();
            // The flag is true only for type 101, so a type 123 device is built with false.
            device.buildData(scanResult, type == 101);
            listener.onKitchenDeviceDiscover(device);
        } else {
            // Every other QN scale type lands here, built from the raw device, its signal strength
            // and the advertisement bytes.
            listener.onDeviceDiscover(new QNBleDevice().buildFromScan(scanResult.getDevice(),
                    scanResult.getRssi(), scanResult.getScanRecord().getBytes()));
        }
    }
}
