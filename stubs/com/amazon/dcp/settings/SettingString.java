package com.amazon.dcp.settings;

/**
 * Stand-in for the device settings service: a string setting. A value set for it, as the system
 * property "NAMESPACE.KEY" (e.g. "AppLocal.CSAppService_USAmazon"), overrides its default.
 */
public class SettingString {

    private final String propertyName;
    private final String defaultValue;

    public SettingString(SettingsNamespace namespace, String key, String defaultValue) {
        this.propertyName = namespace + "." + key;
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return System.getProperty(propertyName, defaultValue);
    }
}
