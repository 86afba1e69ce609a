/*
 * Counter names that CSAppActivity passes to MetricsHelper when a help page is opened.
 */
package com.amazon.bueller.csapp.metrics;

/**
 * Metrics Constants
 */
public class MetricsConstant {

    public static final String CALLED_HELP_VIDEO = "Called_Help_Video";
    public static final String CALLED_FAQ = "Called_FAQ";
    public static final String CALLED_CONTACT_US = "Called_Contact_Us";

}
