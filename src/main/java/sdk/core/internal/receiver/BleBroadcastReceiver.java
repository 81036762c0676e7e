/*
 * Holds three pieces of state set from outside: the device to match, the listener to notify, and a
 * Wi-Fi config that is only stored. onReceive reads the listener once and filters by address. It
 * then maps each action, and for connection-state broadcasts each state code, to a single listener
 * call.
 */
package sdk.core.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNWiFiConfig;

/**
 * Turns the connection broadcasts of the connected scale into the connection listener's calls, and
 * keeps the Wi-Fi config that connectDeviceSetWiFi hands to connectDevice. Events of any other
 * address are dropped.
 */
public class BleBroadcastReceiver extends BroadcastReceiver {
    /**
     * Values of com.dravanex.ble.EXTRA_CONNECTION_STATE this receiver reads. 20 to 22 (Wi-Fi setup)
     * belong to ScaleEventReceiver; a missing extra reads as 0 and matches none.
     */
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;
    public static final int STATE_DISCONNECTED = 4;
    /**
     * Error code given to onConnectError for BROADCAST_CONNECT_OUTTIME: Bluetooth's own status for a
     * connection that timed out (GATT_CONN_TIMEOUT).
     */
    public static final int ERROR_CONNECT_TIMEOUT = 8;

    private QNBleDevice device;
    private QNBleConnectionChangeListener connectionChangeListener;
    private QNWiFiConfig wiFiConfig;

    public void setDevice(QNBleDevice device) {
        this.device = device;
    }

    public void setConnectionChangeListener(QNBleConnectionChangeListener listener) {
        this.connectionChangeListener = listener;
    }

    public QNWiFiConfig getWiFiConfig() {
        return wiFiConfig;
    }

    /**
     * Only stored and returned; onReceive never reads it.
     */
    public void setWiFiConfig(QNWiFiConfig wiFiConfig) {
        this.wiFiConfig = wiFiConfig;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so a setConnectionChangeListener call during this broadcast cannot swap the
        // listener between the check and the calls.
        QNBleConnectionChangeListener listener = connectionChangeListener;
        String mac = intent.getStringExtra("com.dravanex.ble.EXTRA_DEVICE_ADDRESS");
        // A missing listener, device or address, or another scale's address, drops the event with
        // only a log line. A null listener therefore silences every event.
        if (listener == null || device == null || mac == null || !mac.equals(device.getMac())) {
            QNLogUtils.log("BleBroadcastReceiver", "不是当前设备的连接广播: " + intent.getAction() + " " + mac);
            return;
        }
        // String.valueOf turns a null action into "null", which matches no case instead of
        // throwing.
        switch (String.valueOf(intent.getAction())) {
            case "com.dravanex.ble.BROADCAST_CONNECTION_STATE":
                // Example: state 2 calls onConnected once; any unlisted value is ignored.
                switch (intent.getIntExtra("com.dravanex.ble.EXTRA_CONNECTION_STATE", 0)) {
                    case STATE_CONNECTING:
                        listener.onConnecting(device);
                        break;
                    case STATE_CONNECTED:
                        listener.onConnected(device);
                        break;
                    case STATE_DISCONNECTING:
                        listener.onDisconnecting(device);
                        break;
                    case STATE_DISCONNECTED:
                        listener.onDisconnected(device);
                        break;
                    default:
                        break;
                }
                break;
            case "com.dravanex.ble.BROADCAST_ERROR":
                // The extra's code is passed through as is; a missing code arrives as 0.
                listener.onConnectError(device, intent.getIntExtra("com.dravanex.ble.EXTRA_ERROR_CODE", 0));
                break;
            case "com.dravanex.ble.BROADCAST_CONNECT_OUTTIME":
                // This action carries no code, so the listener always receives 8 for it.
                listener.onConnectError(device, ERROR_CONNECT_TIMEOUT);
                break;
            case "com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED":
                // The receiver tracks no connection progress, so events reach the listener in the
                // order the broadcasts arrive.
                listener.onServiceSearchComplete(device);
                break;
            // A GATT scale sends DEVICE_READY once its link is set up, a broadcast scale
            // ON_START_INTERACTING when it is first heard: both mean the scale is ready to measure.
            case "com.dravanex.ble.DEVICE_READY":
            case "com.dravanex.ble.BROADCAST_ON_START_INTERACTING":
                listener.onStartInteracting(device);
                break;
            default:
                break;
        }
    }
}
