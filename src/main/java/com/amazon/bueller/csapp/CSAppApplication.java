/*
 * Process-wide state: online and registering flags held on the Application instance, plus a static
 * reference to the foreground activity that CSAppActivity sets in onResume.
 */
package com.amazon.bueller.csapp;

import android.app.Activity;
import android.app.Application;

/**
 * App wide variables stored in Application object
 */
public class CSAppApplication extends Application {

    private boolean mOnline;

    private boolean mRegistering;

    public static final String APPLICATION_NAME = "CSApp";

    public static Activity currentActivity;

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setRegistering(boolean registering) {
        mRegistering = registering;
    }

    public boolean isRegistering() {
        return mRegistering;
    }

}
