/*
 * Drives the help screen under Robolectric: the launch intent's three entries, reopening a screen
 * chosen while its data was still loading, and behaviour offline. Each test starts from
 * TestServer.setUp and points the app at a server: the gated one, an unreachable port or the
 * default. It then chooses list rows with TestServer.choose and reads the intents the activity
 * started.
 */
package com.amazon.bueller.csapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceScreen;

import com.amazon.bueller.csapp.ui.faq.FaqActivity;
import com.amazon.bueller.csapp.ui.video.TutorialActivity;
import com.amazon.bueller.csapp.util.CSAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CSAppActivityTest {

    /**
     * Action of the videos screen, which the help activity starts both when the row is chosen and
     * again after the data arrives.
     */
    private static final String TUTORIALS = "com.amazon.device.settings.action.TUTORIALS";

    /**
     * Clears the sign-in properties and cached settings so each test sees a fresh help screen.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
    }

    @Test
    public void launchIntentShowsTheThreeHelpEntries() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.amazon.bueller.csapp");
        CSAppActivity activity = (CSAppActivity) Robolectric.buildActivity(CSAppActivity.class, launch).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertEquals(3, screen.getPreferenceCount());
        assertEquals("Help Videos", screen.getPreference(0).getTitle());
        assertEquals("FAQ", screen.getPreference(1).getTitle());
        assertEquals("Contact Us", screen.getPreference(2).getTitle());
    }

    @Test
    public void screenChosenBeforeItsDataIsOpenedAgainWhenTheDataArrives() throws Exception {
        // The gate holds every request until open is called, so the screens are chosen while
        // videos, FAQs and issues are still unloaded.
        TestServer.Gate gate = new TestServer.Gate();
        TestServer.pointAt(gate.url);
        CSAppActivity help = Robolectric.buildActivity(CSAppActivity.class).setup().get();

        // FAQ and Contact Us start their screens at once even before their data exists.
        TestServer.choose(help, 1);
        assertEquals("com.amazon.device.settings.action.FAQ", shadowOf(help).getNextStartedActivity().getAction());
        TestServer.choose(help, 2);
        assertEquals("com.amazon.device.settings.action.CONTACT_US", shadowOf(help).getNextStartedActivity().getAction());
        TestServer.choose(help, 0);
        Intent chosen = shadowOf(help).getNextStartedActivity();
        assertEquals(TUTORIALS, chosen.getAction());
        // Built from the first intent, the videos screen shows a Loading… entry at the top while
        // nothing has arrived.
        TutorialActivity loading = Robolectric.buildActivity(TutorialActivity.class, chosen).setup().get();
        assertEquals("Loading…", loading.getPreferenceScreen().getPreference(0).getTitle());

        // Once the gate forwards requests, the help activity starts the videos screen a second
        // time by itself, and that copy lists the three loaded videos.
        gate.open();
        // waitFor idles the main looper every 20 ms, so the loaders' results get delivered while
        // it waits.
        TestServer.waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent again = shadowOf(help).getNextStartedActivity();
        assertEquals(TUTORIALS, again.getAction());
        TutorialActivity videos = Robolectric.buildActivity(TutorialActivity.class, again).setup().get();
        assertEquals(3, videos.getPreferenceScreen().getPreferenceCount());
        assertEquals("Welcome to your TV", videos.getPreferenceScreen().getPreference(0).getTitle());
    }

    @Test
    public void offlineVideosAndContactUsShowTheNetworkDialogAndFaqOpensWithOfflineFaqs() throws Exception {
        // Nothing answers on port 1 of loopback, so the fetches fail and the FAQ failure flag is
        // eventually set.
        TestServer.pointAt("http://127.0.0.1:1");
        CSAppActivity help = Robolectric.buildActivity(CSAppActivity.class).setup().get();
        CSAppSettings settings = CSAppSettings.getInstance();
        TestServer.waitFor(() -> settings.isFailedFetchingFAQs());
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network and broadcasting a disconnected Wi-Fi state tells the
        // settings the device is offline; the looper must idle for the receiver to run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isNetworkConnected());

        // Offline, Contact Us and then videos bring up the network dialog instead of starting a
        // screen, so no intent is waiting.
        TestServer.choose(help, 2);
        TestServer.choose(help, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No network connection", shadowOf(dialog).getTitle());
        assertEquals("Dismiss", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertNull(shadowOf(help).getNextStartedActivity());
        // The positive button opens the platform Wi-Fi picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(help).getNextStartedActivity().getAction());

        // FAQ is not blocked offline: its screen opens with a Connecting to Wi-Fi row and one
        // other entry.
        TestServer.choose(help, 1);
        Intent faq = shadowOf(help).getNextStartedActivity();
        FaqActivity offline = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        assertEquals("Connecting to Wi-Fi", offline.getPreferenceScreen().getPreference(0).getTitle());
        assertEquals(2, offline.getPreferenceScreen().getPreferenceCount());

        // A connected broadcast turns the settings' network flag back on.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isNetworkConnected());
    }
}
