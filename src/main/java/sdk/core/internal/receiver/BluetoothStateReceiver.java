/*
 * Forwards the system's Bluetooth on/off broadcasts to a listener that can be set or replaced at
 * any time. The turning-on and turning-off states are dropped, so the listener sees only settled
 * states.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * Hands the system's BluetoothAdapter.ACTION_STATE_CHANGED to the state listener as PoweredOn or
 * PoweredOff; the turning-on and turning-off steps are not passed on.
 */
public class BluetoothStateReceiver extends BroadcastReceiver {
    private QNBleStateListener stateListener;

    public void setStateListener(QNBleStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set yet, broadcasts are discarded rather than queued, so a listener set
        // later learns nothing of earlier changes.
        if (stateListener == null) {
            return;
        }
        // A missing extra reads as ERROR, which matches neither branch below, so nothing is
        // reported.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            stateListener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            stateListener.onBleSystemState(QNBLEState.PoweredOff);
        }
    }
}
