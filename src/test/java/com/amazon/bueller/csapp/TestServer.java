package com.amazon.bueller.csapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;

import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.rest.RestMethodFactory;
import com.amazon.bueller.csapp.util.CSAppSettings;

import com.sun.net.httpserver.HttpServer;

import customerservice.CustomerServiceServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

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
     * Like the TV, the screen is not in touch mode, so list selection follows the D-pad.
     */
    public static String setUp() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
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
     * Loads the data of a RestUtils content URI as the app's background tasks do, in this thread.
     */
    public static BaseModel load(Uri uri) {
        return RestMethodFactory.getInstance().getRestMethod(uri, RestMethodFactory.Method.GET, null, null).execute();
    }

    /**
     * Loads as load does while the server is out of reach, then points the app at the server
     * again; returns what the failed load gave.
     */
    public static BaseModel failToLoad(Uri uri) throws Exception {
        pointAt("http://127.0.0.1:1");
        BaseModel result = load(uri);
        pointAt(url);
        return result;
    }

    /**
     * Chooses the entry at position of a settings screen's list, as the D-pad's center key does.
     */
    public static void choose(PreferenceActivity screen, int position) {
        screen.getListView().performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A server in front of the stand-in that holds each request until it is opened.
     */
    public static final class Gate {
        private final CountDownLatch opened = new CountDownLatch(1);
        public final String url;

        public Gate() throws IOException {
            HttpServer gate = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            gate.setExecutor(Executors.newCachedThreadPool());
            gate.createContext("/", exchange -> {
                try {
                    opened.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                HttpURLConnection forward = (HttpURLConnection) new URL(TestServer.url + exchange.getRequestURI()).openConnection();
                byte[] body = forward.getResponseCode() == 200 ? forward.getInputStream().readAllBytes() : new byte[0];
                exchange.sendResponseHeaders(forward.getResponseCode(), body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            gate.start();
            url = "http://127.0.0.1:" + gate.getAddress().getPort();
        }

        public void open() {
            opened.countDown();
        }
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
