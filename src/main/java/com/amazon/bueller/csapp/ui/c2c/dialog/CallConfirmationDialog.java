/*
 * Builds and shows a "ready to call" alert for one issue and phone number. Confirming opens
 * C2cDialogActivity with the issue and raw phone number, but only if the network is connected at
 * the moment of the press. Otherwise the dropped-network dialog is shown and the alert stays open.
 * Cancel and D-pad left both cancel the alert.
 */
package com.amazon.bueller.csapp.ui.c2c.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.amazon.bueller.csapp.NetworkDroppedDialog;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.Issue;
import com.amazon.bueller.csapp.ui.c2c.PhonePreference;
import com.amazon.bueller.csapp.util.CSAppSettings;

public class CallConfirmationDialog {

    public static void show(final Context context, final Issue issue, final PhonePreference preference) {
        // With a missing issue or phone row, no dialog is shown and the ready-to-call timer is not
        // stopped.
        if(issue == null || preference == null) {
            return;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.ready_to_call);
        String infoFmt = context.getResources().getString(R.string.confirm_phoneNum);
        // The shown message uses the formatted number, while the started activity receives the
        // unformatted one from getPhoneNum.
        String infoStr = String.format(infoFmt, preference.getFormattedPhoneNum());
 
        alertDialogBuilder
            .setMessage(infoStr)
                .setPositiveButton(R.string.call_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Connectivity is checked again when the button is pressed, because the
                        // network may have dropped while the dialog was open.
                        if (CSAppSettings.getInstance().isNetworkConnected()) {
                            PerformanceHelper.start("TIME_LAUNCH_CALL_ME_NOW");
                            Intent intent = new Intent(context, C2cDialogActivity.class);
                            intent.putExtra("issue", issue);
                            intent.putExtra("phone", preference.getPhoneNum());
                            context.startActivity(intent);
                            dialog.cancel();
                        } else {
                            NetworkDroppedDialog.show(context);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        switch(keyCode) {
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            // D-pad left cancels like Back. Every other key returns false so the
                            // dialog's default key handling still applies.
                            dialog.cancel();
                            handled = true;
                            break;
                        }
                        return handled;
                    }
                });
 
        alertDialogBuilder.create().show();
        // The timer stops right after the dialog is shown, not when the user responds.
        PerformanceHelper.stop("TIME_LAUNCH_READY_TO_CALL");
    }
}
