/*
 * Process-wide singleton created when the class loads. config is null until setConfig is called,
 * and both accessors pass the same reference without copying.
 */
package sdk.core.internal.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the QNConfig the SDK reads its settings from.
 */
public class ConfigHolder {
    private static final ConfigHolder INSTANCE = new ConfigHolder();
    private QNConfig config;

    public static ConfigHolder getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}
