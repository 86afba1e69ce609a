package com.amazon.tv.util;

import android.content.Intent;

/**
 * Represents the user's physical location in terms of residence country and
 * offered media marketplace
 */
public class UserLocation {
    private static final String EXTRA_PREFERRED_MARKETPLACE = "preferredMarketplace";
    private static final String EXTRA_COUNTRY_OF_RESIDENCE = "countryOfResidence";
    private static final String ACTION_USER_LOCATION_CHANGED = "com.amazon.tv.launcher.UserLocationChanged";

    private String mCountryOfResidence;
    private String mPreferredMarketplace;

    /**
     * @param countryOfResidence - ISO country code string
     * @param preferredMarketplace - preferred media marketplace, like [US, UK, DE, FR] AIV marketplaces.
     */
    public UserLocation( String countryOfResidence, String preferredMarketplace ) {
        // Either argument may be null; the getters then return null.
        mCountryOfResidence = countryOfResidence;
        mPreferredMarketplace = preferredMarketplace;
    }

    /**
     * @return ISO country code string
     */
    public String getCountryOfResidence(){
        return mCountryOfResidence;
    }

    /**
     * @return preferred media marketplace, like [US, UK, DE, FR] AIV marketplaces.
     */
    public String getPreferredMarketplace(){
        return mPreferredMarketplace;
    }

    /**
     * Helper method to construct a UserLocation within this class.
     * @param intent
     * @return UserLocation object
     */
    public static UserLocation createFromUserLocationChangedIntent( Intent intent ){
        // A missing extra becomes a null field, which mergeFrom treats as "leave unchanged".
        return new UserLocation( intent.getStringExtra( EXTRA_COUNTRY_OF_RESIDENCE ),
                intent.getStringExtra( EXTRA_PREFERRED_MARKETPLACE ) );
    }

    /**
     * @param userLocation (can be null)
     * @return Intent that when broadcast will indicate change of user's location.
     */
    public static Intent createUserLocationChangedIntent( UserLocation userLocation ) {
        // With a null location the intent carries only the action.
        // createFromUserLocationChangedIntent on it therefore yields both fields null.
        Intent userLocationChangedBroadcastIntent = new Intent( ACTION_USER_LOCATION_CHANGED );
        if( userLocation != null ) {
            userLocationChangedBroadcastIntent
                    .putExtra( EXTRA_COUNTRY_OF_RESIDENCE, userLocation.getCountryOfResidence() )
                    .putExtra( EXTRA_PREFERRED_MARKETPLACE, userLocation.getPreferredMarketplace() );
        }
        return userLocationChangedBroadcastIntent;
    }

    /**
     * Merge this UserLocation with the supplied mergeFromLocation.  The mergeFromLocation acts like a
     * delta, where any non-null field will replace values in this.  Fields that are
     * still null in the mergeFromLocation are left alone in this.
     *
     * @param mergeFromLoc
     */
    public void mergeFrom( UserLocation mergeFromLoc ) {
        // A null argument or null field changes nothing, so merging can replace a field but never
        // clear it back to null.
        if( mergeFromLoc != null ) {
            if( mergeFromLoc.getCountryOfResidence() != null ) {
                mCountryOfResidence = mergeFromLoc.getCountryOfResidence();
            }
            if( mergeFromLoc.getPreferredMarketplace() != null ) {
                mPreferredMarketplace = mergeFromLoc.getPreferredMarketplace();
            }
        }
    }
}
