package com.amazon.bueller.netmonapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Stand-in for the device's network monitor: checks whether the active network is connected.
 */
public class NetMon {

    private static final String TAG = "NetMon";

    /**
     * How to tell the user about a missing network; SUPPRESS tells nothing.
     */
    public enum NagBehavior {
        SUPPRESS
    }

    public static boolean checkConnectivity(Context context, NagBehavior nagBehavior) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        Log.i(TAG, "Active network connected: " + connected + " (" + nagBehavior + ")");
        return connected;
    }
}
