package com.amazon.bueller.csapp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CSAppActivityTest {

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
}
