/*
 * Broadcast receiver that reads the network state from each connectivity broadcast's extras and
 * sets the connected flag in CSAppSettings, which CSAppActivity checks on every preference click.
 */
package com.amazon.bueller.csapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

public class ConnectivityChangeHandler extends BroadcastReceiver {
	private NetworkInfo nwInfo;
	/**
	 * Kept across broadcasts, so a broadcast without extras is judged by the last state seen.
	 */
	private String state = null;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        Logger.i(this, "Receiver called from intent action: " + intent.getAction());
        ConnectivityManager cm = 
    	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	nwInfo = (NetworkInfo) extras.get("networkInfo");
			state = nwInfo.getState().toString();
		} else {
			Logger.i(this, "NetworkInfo no extras");
		}
		// Requires both a DISCONNECTED state and no active network, so losing one network while
		// another is still up does not mark the device offline.
		if ("DISCONNECTED".equals(state) && activeNetwork == null) {
			Logger.i(this, "Current network state suggests that network is disconnected.");
			CSAppSettings.getInstance().setNetworkConnected(false);
		}
		if ("CONNECTED".equals(state)) {
            Logger.i(this, "Current network state suggests that network is connected again");
			CSAppSettings.getInstance().setNetworkConnected(true);
		}
    }
}
