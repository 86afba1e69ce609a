/*
 * Resolves the current realm and marketplace id from the CSAppSettings singleton and falls back to
 * the defaults in Constants when no instance exists. It then maps the realm to support contact
 * details through a static table keyed by a prefix plus the realm name. The US defaults are
 * returned for any realm not in the table.
 */
package com.amazon.bueller.csapp.util;

import static com.amazon.bueller.csapp.util.Constants.DEFAULT_PFM;
import static com.amazon.bueller.csapp.util.Constants.DEFAULT_REALM;
import static com.amazon.bueller.csapp.util.Constants.DEFAULT_SUPPORT_EMAIL;
import static com.amazon.bueller.csapp.util.Constants.DEFAULT_SUPPORT_URL;
import static com.amazon.bueller.csapp.util.Constants.REALM_DE;
import static com.amazon.bueller.csapp.util.Constants.REALM_GB;
import static com.amazon.bueller.csapp.util.Constants.REALM_US;

import com.amazon.tv.util.AmazonMarketplace;

import java.util.HashMap;
import java.util.Locale;

/**
 * This class holds realm specific support details and marketplace lookups.
 */
public class MarketplaceHelper {

    private static final String KEY_SUPPORT_EMAIL = "Email_";
    private static final String KEY_SUPPORT_URL = "Url_";

    /**
     * Each key joins a prefix with a realm constant, so KEY_SUPPORT_EMAIL plus REALM_DE gives
     * "Email_" followed by that realm's name. Only the US, DE and GB realms have entries.
     */
    private static HashMap<String, String> stringProjection = new HashMap<String, String>();
    static {
        stringProjection.put(KEY_SUPPORT_EMAIL + REALM_US, DEFAULT_SUPPORT_EMAIL);
        stringProjection.put(KEY_SUPPORT_EMAIL + REALM_DE, "feedback-de@tv-support.example");
        stringProjection.put(KEY_SUPPORT_EMAIL + REALM_GB, "feedback-uk@tv-support.example");

        stringProjection.put(KEY_SUPPORT_URL + REALM_US, DEFAULT_SUPPORT_URL);
        stringProjection.put(KEY_SUPPORT_URL + REALM_DE, "http://de.tv-support.example/help");
        stringProjection.put(KEY_SUPPORT_URL + REALM_GB, "http://uk.tv-support.example/help");
    }

    public static String getSupportEmail() {
        // A realm missing from the table builds a key with no entry, so the US default address is
        // returned; getSupportUrl below behaves the same way.
        String key = KEY_SUPPORT_EMAIL + getRealm();
        if (stringProjection.containsKey(key)) {
            return stringProjection.get(key);
        }
        return DEFAULT_SUPPORT_EMAIL;
    }

    public static String getSupportUrl() {
        String key = KEY_SUPPORT_URL + getRealm();
        if (stringProjection.containsKey(key)) {
            return stringProjection.get(key);
        }
        return DEFAULT_SUPPORT_URL;
    }

    public static String getRealm() {
        String realm = "";
        // When an instance exists, the realm comes from its service endpoints, so
        // initServerEndpoints must already have run. The default is used only when no instance has
        // been created yet.
        CSAppSettings settings = CSAppSettings.getInstance();
        if (settings != null) {
            realm = settings.getRealm();
        } else {
            realm = DEFAULT_REALM;
            Logger.w(MarketplaceHelper.class,
                    "Error: Could`nt get realm from settings, returning default : " + realm);
        }
        return realm;
    }

    public static String getPFM() {
        String pfm = "";
        // Uses the same fallback as getRealm; the result also selects the locale in
        // getDefaultLocale.
        CSAppSettings settings = CSAppSettings.getInstance();
        if (settings != null) {
            pfm = settings.getPFM();
        } else {
            pfm = DEFAULT_PFM;
            Logger.w(MarketplaceHelper.class,
                    "Error: Could`nt get pfm from settings, returning default : " + pfm);
        }
        return pfm;
    }

    public static Locale getDefaultLocale() {
        return AmazonMarketplace.getLocale(getPFM());
    }
}
