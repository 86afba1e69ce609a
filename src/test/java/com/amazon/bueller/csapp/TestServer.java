package com.amazon.bueller.csapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amazon.bueller.csapp.util.CSAppSettings;

import customerservice.CustomerServiceServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Test set-up: the customer-service server stand-in, started once, with the app's server
 * setting pointed at it, and the app's settings forgotten between tests.
 */
public final class TestServer {

    public static final String ACCOUNT = "amazon.account";
    public static final String DSN = "amazon.account.com.amazon.dcp.sso.token.device.deviceserialname";

    private static String url;

    /**
     * Starts the server if needed, signs out and drops the app's settings; returns the server URL.
     */
    public static String setUp() throws Exception {
        if (url == null) {
            url = new CustomerServiceServer().start();
        }
        System.clearProperty(ACCOUNT);
        System.clearProperty(DSN);
        System.clearProperty("amazon.account.PFM");
        if (CSAppSettings.getInstance() != null) {
            CSAppSettings.getInstance().reset();
        }
        pointAt(url);
        return url;
    }

    /**
     * Points the app's server setting at serverUrl; the settings read it anew.
     */
    public static void pointAt(String serverUrl) throws Exception {
        System.setProperty("AppLocal.CSAppService_USAmazon", serverUrl);
        Field endpoints = CSAppSettings.class.getDeclaredField("serviceEndPoints");
        endpoints.setAccessible(true);
        endpoints.set(null, null);
    }

    public static void signIn(String dsn) throws Exception {
        System.setProperty(ACCOUNT, "amzn1.account.TEST");
        System.setProperty(DSN, dsn);
        pointAt(url);
    }

    /**
     * The settings as the app makes them, with their server endpoints.
     */
    public static CSAppSettings settings() {
        CSAppSettings settings = CSAppSettings.createOrGetInstance(RuntimeEnvironment.getApplication());
        settings.initServerEndpoints();
        return settings;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean() && waited < 10000; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
