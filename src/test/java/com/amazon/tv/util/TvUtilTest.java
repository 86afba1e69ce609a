/*
 * Robolectric tests of two TV utilities: the demo-mode checks of TvDemoManager, which read secure
 * settings that the test writes through the application's content resolver, and UserLocation,
 * which is sent through its change intent and merged from another location.
 */
package com.amazon.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TvUtilTest {

    @Test
    public void demoAndStoreAssociateSettingsAreOnOnlyAtOne() {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // With nothing written to the secure settings, both checks read as off.
        assertFalse(TvDemoManager.isDemo(context));
        assertFalse(TvDemoManager.areStoreAssociateSettingsEnabled(context));
        Settings.Secure.putInt(resolver, "tv_retail_demo_mode", 1);
        // Store associate settings set to 2 still read as off while demo mode, set to 1, reads as
        // on; only writing 1 afterwards turns them on.
        Settings.Secure.putInt(resolver, TvDemoManager.TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_ENABLED_NAME, 2);
        assertTrue(TvDemoManager.isDemo(context));
        assertFalse(TvDemoManager.areStoreAssociateSettingsEnabled(context));
        Settings.Secure.putInt(resolver, TvDemoManager.TV_DEMO_MODE_STORE_ASSOCIATE_SETTINGS_ENABLED_NAME, 1);
        assertTrue(TvDemoManager.areStoreAssociateSettingsEnabled(context));
    }

    @Test
    public void userLocationGoesThroughItsIntentAndMergesOnlyWhatIsSet() {
        UserLocation sent = new UserLocation("DE", AmazonMarketplace.DE);
        // The location is packed into a change intent and read back, so its country and
        // marketplace must both come through unchanged.
        UserLocation received = UserLocation.createFromUserLocationChangedIntent(
                UserLocation.createUserLocationChangedIntent(sent));
        assertEquals("DE", received.getCountryOfResidence());
        assertEquals(AmazonMarketplace.DE, received.getPreferredMarketplace());
        // A null location still makes an intent, and reading that intent gives a location with no
        // country.
        UserLocation none = UserLocation.createFromUserLocationChangedIntent(UserLocation.createUserLocationChangedIntent(null));
        assertNull(none.getCountryOfResidence());

        // Merging a location that has only a country replaces the country and keeps the earlier
        // marketplace, since the null marketplace is not merged.
        received.mergeFrom(new UserLocation("GB", null));
        assertEquals("GB", received.getCountryOfResidence());
        assertEquals(AmazonMarketplace.DE, received.getPreferredMarketplace());
        // Merging null leaves the location as it was.
        received.mergeFrom(null);
        assertEquals("GB", received.getCountryOfResidence());
    }
}
