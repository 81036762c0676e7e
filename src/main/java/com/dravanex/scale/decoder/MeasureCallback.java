/*
 * Callback told each time the measurement state changes, as an int.
 */
package com.dravanex.scale.decoder;

public interface MeasureCallback {
    void onMeasureStateChange(int state);
}
