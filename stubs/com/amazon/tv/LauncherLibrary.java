package com.amazon.tv;

import android.content.Context;

/**
 * Stand-in for the TV launcher library: keeps the application context it is started with.
 */
public class LauncherLibrary {

    private static Context sContext;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
