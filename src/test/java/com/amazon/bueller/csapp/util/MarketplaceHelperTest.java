/*
 * Tests how MarketplaceHelper picks support contacts from the realm setting and the default locale
 * from the account's PFM, and how a marketplace is guessed from a locale or a country code.
 */
package com.amazon.bueller.csapp.util;

import static org.junit.Assert.assertEquals;

import com.amazon.bueller.csapp.TestServer;
import com.amazon.tv.util.AmazonMarketplace;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceHelperTest {

    /**
     * System property that selects the realm; it is cleared after each test so it does not carry
     * into later tests.
     */
    private static final String REALM_SETTING = "AppLocal." + AmazonMarketplace.US;

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
    }

    @After
    public void tearDown() {
        System.clearProperty(REALM_SETTING);
    }

    private static void realm(String realm) throws Exception {
        // After setting the realm, the server is pointed at the configured service address and
        // settings are rebuilt, so the new realm takes effect.
        System.setProperty(REALM_SETTING, realm);
        TestServer.pointAt(System.getProperty("AppLocal.CSAppService_USAmazon"));
        TestServer.settings();
    }

    @Test
    public void supportContactsFollowTheRealmAndTheLocaleFollowsThePfm() throws Exception {
        assertEquals("feedback-us@tv-support.example", MarketplaceHelper.getSupportEmail());
        assertEquals(Locale.US, MarketplaceHelper.getDefaultLocale());

        realm(Constants.REALM_DE);
        assertEquals("feedback-de@tv-support.example", MarketplaceHelper.getSupportEmail());
        assertEquals("http://de.tv-support.example/help", MarketplaceHelper.getSupportUrl());
        realm(Constants.REALM_GB);
        assertEquals("http://uk.tv-support.example/help", MarketplaceHelper.getSupportUrl());
        // An unknown realm falls back to the US contacts and locale.
        realm("JPAmazon");
        assertEquals("feedback-us@tv-support.example", MarketplaceHelper.getSupportEmail());
        assertEquals("http://us.tv-support.example/help", MarketplaceHelper.getSupportUrl());
        assertEquals(Locale.US, MarketplaceHelper.getDefaultLocale());

        // A new PFM affects settings only after signing in again and rebuilding them; the locale
        // then follows the PFM.
        System.setProperty("amazon.account.PFM", AmazonMarketplace.DE);
        TestServer.signIn("G070L81234567890");
        TestServer.settings();
        assertEquals(AmazonMarketplace.DE, MarketplaceHelper.getPFM());
        assertEquals(Locale.GERMAN, MarketplaceHelper.getDefaultLocale());
        System.setProperty("amazon.account.PFM", AmazonMarketplace.UK);
        TestServer.signIn("G070L81234567890");
        TestServer.settings();
        assertEquals(Locale.UK, MarketplaceHelper.getDefaultLocale());
    }

    @Test
    public void marketplaceIsGuessedFromLocaleOrCountry() {
        // A locale's country wins over its language, a language alone is mapped where known, and
        // anything else falls back to US.
        assertEquals(AmazonMarketplace.US, AmazonMarketplace.guessFromLocale(new Locale("de", "US")));
        assertEquals(AmazonMarketplace.DE, AmazonMarketplace.guessFromLocale(Locale.GERMAN));
        assertEquals(AmazonMarketplace.FR, AmazonMarketplace.guessFromLocale(Locale.FRENCH));
        assertEquals(AmazonMarketplace.US, AmazonMarketplace.guessFromLocale(Locale.JAPANESE));
        assertEquals(AmazonMarketplace.UK, AmazonMarketplace.guessFromCountry("GB"));
        // Country codes match only in upper case; lower case falls back to US.
        assertEquals(AmazonMarketplace.US, AmazonMarketplace.guessFromCountry("gb"));
        assertEquals(AmazonMarketplace.FR, AmazonMarketplace.guessFromCountry("FR"));
        // A null marketplace gives the US locale.
        assertEquals(Locale.US, AmazonMarketplace.getLocale(null));
        assertEquals(Locale.FRENCH, AmazonMarketplace.getLocale(AmazonMarketplace.FR));
    }
}
