/*
 * Holds default endpoint, support and marketplace values plus the realm names and setting keys the
 * util classes share. MarketplaceHelper builds its lookup keys from the realm constants, and
 * REALM_US equals DEFAULT_REALM, so the default realm resolves to the US support entries.
 */
package com.amazon.bueller.csapp.util;

public final class Constants {

    public static final String DEFAULT_ADMS_SERVER = "metrics.analytics.example";
    public static final String DEFAULT_ADMS_RSID = "ADMS_RSID_PLACEHOLDER";
    public static final String DEFAULT_SERVER_URL = "https://cs-ext-preprod.example";
    public static final String DEFAULT_SUPPORT_URL = "http://us.tv-support.example/help";
    public static final String DEFAULT_SUPPORT_EMAIL = "feedback-us@tv-support.example";
    public static final String DEFAULT_REALM = "USAmazon";
    public static final String DEFAULT_PFM = "ATVPDKIKX0DER";
    public static final String REALM_DE = "DEAmazon";
    public static final String REALM_US = "USAmazon";
    public static final String REALM_GB = "GBAmazon";

    public static final String SETTING_KEY_ADMS_RSID = "admrsid";
    public static final String SETTING_KEY_ADMS_SERVER = "admserver";

    public static final String CSAPP_SERVICE_KEY = "CSAppService_";
}
