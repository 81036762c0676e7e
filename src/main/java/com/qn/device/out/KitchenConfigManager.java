package com.qn.device.out;

import com.dravanex.scale.measure.ble.ScaleFoodietManager;

/**
 * Holds the last kitchen config and hands it to the linked kitchen scale.
 */
public class KitchenConfigManager {
    private static final KitchenConfigManager INSTANCE = new KitchenConfigManager();
    private QNBleKitchenConfig config;

    public static KitchenConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * With no kitchen scale linked the config is kept but sent nowhere.
     */
    public void setConfig(QNBleKitchenConfig config) {
        this.config = config;
        ScaleFoodietManager.applyConfig(config);
    }
}
