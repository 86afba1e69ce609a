/*
 * Timing keys for PerformanceHelper.start and stop, each equal to its own constant name. The
 * settings launch keys are started in CSAppActivity.onCreate. Tutorials, FAQ and Contact Us timers
 * are started on a matching online click. The remaining keys name timings for single topics, video
 * thumbnails and call screens.
 */
package com.amazon.bueller.csapp.metrics;

/**
 ** Performance Constants that are used for getting timings for an operation
 */
public class PerformanceConstants {
    public static final String TIME_LAUNCH_SETTINGS_COLD = "TIME_LAUNCH_SETTINGS_COLD";
    public static final String TIME_LAUNCH_SETTINGS_WARM = "TIME_LAUNCH_SETTINGS_WARM";

    public static final String TIME_LAUNCH_HELP_VIDEOS = "TIME_LAUNCH_HELP_VIDEOS";
    public static final String TIME_LAUNCH_FAQ = "TIME_LAUNCH_FAQ";
    public static final String TIME_LAUNCH_CONTACT_US = "TIME_LAUNCH_CONTACT_US";

    /**
     * Tutorials clicks start both the spinner and thumbnail timers together.
     */
    public static final String TIME_LAUNCH_HELP_VIDEOS_SPINNER = "TIME_LAUNCH_HELP_VIDEOS_SPINNER";
    public static final String TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL = "TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL";
    public static final String TIME_SWITCH_HELP_VIDEOS_THUMBNAIL = "TIME_SWITCH_HELP_VIDEOS_THUMBNAIL";

    public static final String TIME_LAUNCH_FAQ_TOPIC = "TIME_LAUNCH_FAQ_TOPIC";
    public static final String TIME_LAUNCH_CONTACT_US_TOPIC = "TIME_LAUNCH_CONTACT_US_TOPIC";

    public static final String TIME_LAUNCH_READY_TO_CALL = "TIME_LAUNCH_READY_TO_CALL";
    public static final String TIME_LAUNCH_OTHER_PHONE_NO = "TIME_LAUNCH_OTHER_PHONE_NO";
    public static final String TIME_LAUNCH_CALL_ME_NOW = "TIME_LAUNCH_CALL_ME_NOW";
}
