package com.bridevan.sdk;

import java.util.Properties;

/**
 * The channel's parameters, read from the settings file shipped in the assets.
 */
public class SDKParams {

    private final Properties values;

    public SDKParams(Properties values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.getProperty(key);
    }
}
