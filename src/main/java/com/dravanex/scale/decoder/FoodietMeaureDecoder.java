/*
 * Base for kitchen scale decoders; its constructor accepts only a FoodMeasureBleCallback, which it
 * hands to MeasureDecoder.
 */
package com.dravanex.scale.decoder;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleUser;

public abstract class FoodietMeaureDecoder extends MeasureDecoder {
    public FoodietMeaureDecoder(BleScale scale, BleUser user, FoodMeasureBleCallback callback) {
        super(scale, user, callback);
    }
}
