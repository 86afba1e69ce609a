package com.amazon.tv.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * Class to implement a set of helper methods surrounding Marketplace IDs
 */
public class AmazonMarketplace {
    public static final String US = "ATVPDKIKX0DER";
    public static final String UK = "A1F83G8C2ARO7P";
    public static final String DE = "A1PA6795UKMFR9";
    public static final String FR = "A13V1IB3VIYZZH";

    private static final String TAG = AmazonMarketplace.class.getSimpleName();

    /**
     * Guess the Marketplace ID from a Locale, using as much info as the Locale contains.
     * Guessing may be necessary, when there is not an exact correspondance between the output
     * space of two functions (e.g. countryCode/locale/URI endpoint/UI strings). This method
     * will guess a value that most closely matches the requested one.
     *
     * @param locale The Locale to use to guess
     * @return The marketplace ID (e.g. "ATVPDKIKX0DER")
     */
    public static String guessFromLocale(Locale locale) {
        String marketplaceId;
        // A locale with any country is decided by guessFromCountry alone, even when its language
        // is German or French; e.g. de_US gives US. A null locale throws NullPointerException.
        if (!TextUtils.isEmpty(locale.getCountry())) {
            marketplaceId = guessFromCountry(locale.getCountry());
        }
        // If the country of the locale isn't known for some reason, fall back to language.
        else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage())) {
            // Language-only German, as returned by getLocale(DE), lands here, so DE survives a
            // round trip through getLocale and back.
            marketplaceId = DE;
        }
        else if (locale.getLanguage().equals(Locale.FRANCE.getLanguage())) {
            marketplaceId = FR;
        }
        else {
            // Everything else just gets US, even non-english languages.
            if (!locale.getLanguage().equals(Locale.US.getLanguage())) {
                Log.w(TAG, "guessFromLocale: unexpected language code: " + locale.getLanguage());
            }
            marketplaceId = US;
        }

        return marketplaceId;
    }

    /**
     * Guess the Marketplace ID from a country code. This will match a country code with a
     * marketplaceId, guessing as necessary if the exact language is not supported.
     *
     * @param countryCode Country code to use to guess a marketplace ID
     * @return  The best fitting market place ID
     */
    public static String guessFromCountry(String countryCode) {
        String marketplaceId;
        // Matching is exact and case-sensitive against the Locale country codes, e.g. "GB" gives
        // UK but "gb" or "UK" falls through to US. A null code throws NullPointerException.
        if (countryCode.equals(Locale.GERMANY.getCountry())) {
            marketplaceId = DE;
        }
        else if (countryCode.equals(Locale.UK.getCountry())) {
            marketplaceId = UK;
        }
        else if (countryCode.equals(Locale.FRANCE.getCountry())) {
            marketplaceId = FR;
        }
        else {
            // Everything else just gets US, even non-english languages.
            if (!countryCode.equals(Locale.US.getCountry())) {
                Log.w(TAG, "guessFromCountry: unexpected country code: " + countryCode);
            }
            marketplaceId = US;
        }

        return marketplaceId;
    }

    /**
     * Return the Locale for a particular marketplaceId. If not known, Locale.US will be used.
     *
     * @param marketplaceId Value of [US, UK, DE, FR] marketplaces.
     * @return Locale associated with that marketplaceId
     */
    public static Locale getLocale(String marketplaceId) {
        Locale locale;
        // Compared as DE.equals(...) so a null marketplaceId takes the warning path and yields
        // Locale.US instead of throwing.
        if (DE.equals(marketplaceId)) {
            locale = Locale.GERMAN;
        }
        else if (UK.equals(marketplaceId)) {
            locale = Locale.UK;
        }
        else if (FR.equals(marketplaceId)) {
            locale = Locale.FRENCH;
        }
        else {
            if (!US.equals(marketplaceId)) {
                Log.w(TAG, "getLocale: Unknown marketplaceId: " + marketplaceId);
            }
            locale = Locale.US;
        }

        return locale;
    }
}
