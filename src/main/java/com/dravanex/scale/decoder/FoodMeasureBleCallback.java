/*
 * Adds to FoodMeasureCallback the bytes to write to the scale and the peel state.
 */
package com.dravanex.scale.decoder;

public interface FoodMeasureBleCallback extends FoodMeasureCallback {
    void writBleData(byte[] data);

    void onFetchIsStartPeel(boolean isPeel);
}
