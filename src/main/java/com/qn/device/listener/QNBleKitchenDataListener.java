/*
 * Callbacks for a linked kitchen scale, which KitchenDataReceiver calls from its broadcasts. Each
 * food-data broadcast becomes either a peel notice or a weight, and the weight is followed by the
 * supported units once the scale has listed any.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleKitchenDevice;

import java.util.List;

public interface QNBleKitchenDataListener {
    void onGetBleKitchenWeight(QNBleKitchenDevice device, double weight);

    /**
     * The units the scale can be switched to, as scale unit codes (1 kg, 2 lb, 4 jin, 8 st:lb,
     * 16 st); given with each weight once the scale has listed them.
     */
    void onBleKitchenSupportUnits(QNBleKitchenDevice device, List<Integer> units);

    /**
     * isPeel is the tare state carried by a peel notice; such a notice brings no weight call.
     */
    void onBleKitchenPeel(QNBleKitchenDevice device, boolean isPeel);

    /**
     * @param state the SDK's connection code, as BleBroadcastReceiver defines it: 2 connected,
     *              4 disconnected
     */
    void onBleKitchenConnectionChange(QNBleKitchenDevice device, int state);

    /**
     * @param errorCode the GATT status the link failed with
     */
    void onBleKitchenError(QNBleKitchenDevice device, int errorCode);
}
