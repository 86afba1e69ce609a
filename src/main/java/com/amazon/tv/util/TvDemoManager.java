package com.amazon.tv.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Provides methods to query for settings important to Tv demos
 */
public class TvDemoManager {

    static final String TAG = TvDemoManager.class.getSimpleName();

    // Name of the demo mode secure setting to use when querying the device for the
    // demo mode status.
    private static final String TV_DEMO_MODE_SETTING_NAME = "tv_retail_demo_mode";

    // Name of the secure setting telling whether store associate settings are visible
    public static final String TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_ENABLED_NAME =
            "tv_retail_demo_mode_store_associate_settings_visibility";

    public static final String TV_DEMO_MODE_EARLY_SLEEP_TIME_SETTING = "tv_retail_demo_mode_early_sleep_time";
    public static final String TV_DEMO_MODE_LATE_SLEEP_TIME_SETTING = "tv_retail_demo_mode_late_sleep_time";

    private static final int TV_DEMO_MODE_SETTING_OFF = 0;
    private static final int TV_DEMO_MODE_SETTING_ON = 1;

    public static final int TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_DISABLED = 0;
    public static final int TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_ENABLED = 1;

    /**
     * Reads a secure setting. An absent setting counts as off, and only the exact value 1 counts
     * as on, so any other stored value such as 2 reads as false.
     */
    public static boolean isDemo( Context context ){
        return Settings.Secure.getInt(
                context.getContentResolver(),
                TV_DEMO_MODE_SETTING_NAME,
                TV_DEMO_MODE_SETTING_OFF)
                == TV_DEMO_MODE_SETTING_ON;
    }

    /**
     * Same rule: absent reads as disabled and only the value 1 enables.
     */
    public static boolean areStoreAssociateSettingsEnabled( Context context ){
        return Settings.Secure.getInt(
                context.getContentResolver(),
                TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_ENABLED_NAME,
                TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_DISABLED)
                == TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_ENABLED;
    }
}
