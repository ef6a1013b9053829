/*
 * An eagerly built singleton holding one QNConfig; it is null until setConfig is called, and each
 * call replaces the previous one.
 */
package sdk.core.internal.config;

import com.qn.device.out.QNConfig;

/**
 * Holds the one QNConfig of the SDK.
 */
public class SdkConfigManager {

    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private QNConfig config;

    private SdkConfigManager() {
    }

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    public QNConfig getConfig() {
        return config;
    }

    public void setConfig(QNConfig config) {
        this.config = config;
    }
}
