/*
 * Process-wide holder of the app's ResistanceAdjust. It is null until setResistanceAdapter is
 * called, and each call replaces the earlier adapter.
 */
package com.dravanex.scale.config;

/**
 * Holds the resistance adapter that ScaleMeasuredBean.generate(true) applies.
 */
public class ResistanceAdjustManager {
    private static final ResistanceAdjustManager INSTANCE = new ResistanceAdjustManager();
    private ResistanceAdjust adjustAdapter;

    public static ResistanceAdjustManager getInstance() {
        return INSTANCE;
    }

    public ResistanceAdjust getAdjustAdapter() {
        return adjustAdapter;
    }

    public void setResistanceAdapter(ResistanceAdjust adapter) {
        this.adjustAdapter = adapter;
    }
}
