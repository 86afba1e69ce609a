package com.amazon.dcp.settings;

/**
 * Stand-in for the device settings service: the namespace a setting belongs to.
 */
public enum SettingsNamespace {
    AppLocal
}
