/*
 * Told by QNAdvertiseManager whether advertising started or failed.
 */
package com.dravanex.scale.decoder;

public interface AdvertiseStatusCallback {
    void onStartSuccess();

    void onStartFailure();
}
