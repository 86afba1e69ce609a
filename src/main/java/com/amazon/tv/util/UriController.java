package com.amazon.tv.util;

import android.content.Context;

import java.util.Locale;

/**
 * A UriController singleton class. It is a wrapper class of QualifiedStringResourceCache,
 * with PFM (preferred marketplace) qualifier.
 *
 */
public class UriController {

    /** Singleton object of this class. */
    private static UriController sInstance = null;
    /**
     * Passed to the cache as its size.
     */
    private static final int CACHE_SIZE = 50;

    /**
     * Built from the context of the first getInstance call.
     */
    private final QualifiedStringResourceCache mCache;
    private UserLocationManager mUserLocationManager;

    /**
     * A URI resource.
     */
    public enum Resource {
        /**
         * Each constant carries only the base resource name passed on to the lookup.
         */
        URI_MEDIABROWSE("uri_mediabrowse"),
        URI_AIV_PRIME("uri_aiv_prime"),
        URI_PRIME_CHECK("uri_prime"),
        URI_LEGAL_WEB_BASED_DETAILS("uri_legal_web_based_details"),
        URI_AMAZON_WEBSITE("uri_amazon_website"),
        URI_ACCOUNT_WEBSITE("uri_account_website"),
        URI_TOU_WEBSITE("uri_tou_website"),
        URI_SUPPORT_WEBSITE("uri_support_website"),
        URI_PRIME_WEBSITE("uri_prime_website"),
        URI_AIV("uri_aiv"),
        URI_AIV_SETTINGS("uri_aiv_settings"),
        URI_FIRE_TV_PRIME("uri_fire_tv_prime"),
        URI_FIRE_TV_SUPPORT("uri_fire_tv_support"),
        MOVIE_TITLE_HINT("search_hint_movie_title"),
        TV_TITLE_HINT("search_hint_tv_title"),
        TV_TITLE_HINT_2("search_hint_tv_title_2"),
        ARTIST_NAME_HINT("search_hint_artist_name"),
        ARTIST_NAME_HINT_2("search_hint_artist_name_2"),
        APP_NAME_HINT("search_hint_app_name"),
        APP_NAME_HINT_2("search_hint_app_name_2"),
        GAME_NAME_HINT("search_hint_game_name");

        private final String mBaseResourceName;

        public String getBaseResourceName() {
            return mBaseResourceName;
        }

        Resource(String baseResourceName) {
            mBaseResourceName = baseResourceName;
        }
    }

    /**
     * Return the URI resource for the given resourceName for the PFM of the current UserLocation.
     * If there are language-region specific URI resource that matches the given resourceName,
     * it will be used. Otherwise, generic URI resource will be used.
     *
     * @param baseResourceName The name of the string resource
     * @return The URI resource.
     */
    public String getString(String baseResourceName) {
        // Locale.getDefault().toString() gives strings such as "en_US". The PFM is read on every
        // call, so a location change applies without rebuilding the controller.
        return getStringWithOverrides(null, baseResourceName, getPfm(), Locale.getDefault().toString());
    }

    public String getStringWithOverrides(String listId, String baseResourceName) {
        return getStringWithOverrides(listId, baseResourceName, getPfm(), Locale.getDefault().toString());
    }

    public String getString(Resource resource) {
        return getString(resource.getBaseResourceName());
    }

    public String getStringWithOverrides(String listId, Resource resource) {
        return getStringWithOverrides(listId, resource.getBaseResourceName(), getPfm(), Locale.getDefault().toString());
    }

    /**
     * Return the URI resource for the given resourceName for the given PFM.
     *
     * @param baseResourceName The name of the string resource
     * @param pfm The PFM for which the URI resource should be loaded.
     * @return The URI resource.
     */
    public String getString(String baseResourceName, String pfm) {
        return getStringWithOverrides(null, baseResourceName, pfm, Locale.getDefault().toString());
    }

    public String getStringWithOverrides(String listId, String baseResourceName, String pfm) {
        return getStringWithOverrides(listId, baseResourceName, pfm, Locale.getDefault().toString());
    }

    public String getStringWithOverrides(String listId, String baseResourceName, String pfm, String locale) {
        // When the qualified lookup finds nothing, the retry passes only the resource name and the
        // default locale string. It drops the list ID and PFM and ignores the locale argument. The
        // result can still be null.
        String result = mCache.lookup(listId, baseResourceName, pfm, locale);
        if (result == null) {
            // fall back to default resource if language-region specific resource is not found
            result = mCache.lookup(null, baseResourceName, Locale.getDefault().toString());
        }

        return result;
    }

    /**
     * @return The registered UserLocationManager.
     */
    public UserLocationManager getUserLocationManager() { return mUserLocationManager; }

    /**
     * Does nothing once a manager is set, so a later caller cannot replace it;
     * setUserLocationManager replaces unconditionally.
     */
    public synchronized void setUserLocationManagerIfNull( UserLocationManager userLocationManager ) {
        if( mUserLocationManager == null ){
            mUserLocationManager = userLocationManager;
        }
    }

    public synchronized void setUserLocationManager( UserLocationManager userLocationManager ){
        mUserLocationManager = userLocationManager;
    }

    /**
     * @return The preferred marketplace of the current user location, used for URI resource loading.
     */
    public String getPfm() {
        // Needs a registered manager with a current location; a null at either step throws
        // NullPointerException.
        return mUserLocationManager.getUserLocation().getPreferredMarketplace();
    }

    /**
     * Synchronized so concurrent first calls create one instance. The context passed on later
     * calls is ignored.
     */
    public static synchronized UriController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UriController(context, UserLocationManager.getInstance());
        }
        return sInstance;
    }

    private UriController(Context context, UserLocationManager userLocationManager) {
        mCache = new QualifiedStringResourceCache(context, CACHE_SIZE);
        mUserLocationManager = userLocationManager;
    }
}
