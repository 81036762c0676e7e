package com.dravanex.scale.wsp.ble;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the newer WSP protocol's service: a category-132 scale connected through
 * ScaleWspBleService accepts its commands.
 */
public class ScaleNewWspService {
    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        return ScaleWspBleService.getScale() != null && ScaleWspBleService.getScale().getScaleCategory() == 132;
    }
}
