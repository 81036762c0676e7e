/*
 * Scan settings with no options yet; each Builder.build returns a new, empty instance.
 */
package com.dravanex.qnble.scanner;

public class ScanConfig {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ScanConfig build() {
            return new ScanConfig();
        }
    }
}
