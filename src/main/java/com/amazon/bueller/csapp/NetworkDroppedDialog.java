/*
 * Shows a modal alert telling the user the network is unavailable. Dismiss only closes it. Network
 * settings opens the Wi-Fi picker and then closes the dialog.
 */
package com.amazon.bueller.csapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

public class NetworkDroppedDialog {
	
	public static void show(final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.no_network_dialog);
		
		alertDialogBuilder
                .setMessage(R.string.no_network)
		        .setNegativeButton(R.string.dismiss,
				        new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog,int id) {
						        dialog.cancel();
					        }
				        })
			    .setPositiveButton(R.string.network_settings, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int id) {
					    Intent wifi_settings = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
					    // NEW_TASK is needed because the given context is not required to be an
					    // activity.
					    wifi_settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    context.startActivity(wifi_settings);
					    dialog.cancel();
				    }
		        });
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
	}

}
