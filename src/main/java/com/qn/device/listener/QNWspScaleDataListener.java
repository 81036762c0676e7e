/*
 * Body scale callbacks plus WSP scale replies: a registered user, the serial number, and success
 * flags for factory reset and location sync.
 */
package com.qn.device.listener;

import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNUser;

public interface QNWspScaleDataListener extends QNScaleDataListener {
    void wspRegisterUserComplete(QNBleDevice device, QNUser user);

    void wspReadSnComplete(QNBleDevice device, String sn);

    void wspRestoreFactorySettings(QNBleDevice device, boolean success);

    void wspLocationSyncStatus(QNBleDevice device, boolean success);
}
