package com.amazon.tv.config;

/**
 * Stand-in for the device's configuration: the device type, from the system property
 * "device.type" that a run sets; empty when unset.
 */
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getEncryptedDeviceTypeId() {
        return System.getProperty("device.type", "");
    }
}
