/*
 * A single flag that defaults to true; QNUser.isIndicateDis also counts a missing config as
 * showing.
 */
package com.qn.device.out;

/**
 * Whether a user scale shows the body indicators on its screen.
 */
public class QNIndicateConfig {
    private boolean showIndicator = true;

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }
}
