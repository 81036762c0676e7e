/*
 * Process-wide holder of the single RealScaleInfoListener. It starts null, each set replaces the
 * earlier listener, and setting null removes it.
 */
package com.dravanex.scale.config;

/**
 * Holds the listener that hears what a connected scale reports about itself.
 */
public class RealScaleInfoManager {
    private static final RealScaleInfoManager INSTANCE = new RealScaleInfoManager();
    private RealScaleInfoListener realScaleInfoListener;

    public static RealScaleInfoManager getInstance() {
        return INSTANCE;
    }

    public RealScaleInfoListener getRealScaleInfoListener() {
        return realScaleInfoListener;
    }

    public void setRealScaleInfoListener(RealScaleInfoListener realScaleInfoListener) {
        this.realScaleInfoListener = realScaleInfoListener;
    }
}
