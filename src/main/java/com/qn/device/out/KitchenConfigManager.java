/*
 * A single shared instance that forwards kitchen configs to ScaleFoodietManager.applyConfig. The
 * instance is created when the class loads, so getInstance needs no lock.
 */
package com.qn.device.out;

import com.dravanex.scale.measure.ble.ScaleFoodietManager;

/**
 * Hands a kitchen config to the linked kitchen scale.
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * With no kitchen scale linked the config is sent nowhere.
     */
    public void setConfig(QNBleKitchenConfig config) {
        ScaleFoodietManager.applyConfig(config);
    }
}
