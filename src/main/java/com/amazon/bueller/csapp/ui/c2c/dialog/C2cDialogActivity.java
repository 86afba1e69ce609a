package com.amazon.bueller.csapp.ui.c2c.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.amazon.bueller.csapp.CSAppApplication;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.Issue;
import com.amazon.bueller.csapp.util.Logger;

/**
 * Hosting activity class for call status dialog.
 */
public class C2cDialogActivity
extends FragmentActivity implements CallStatusDialogFragment.CallDialogListener {

    // The tag will be used to dismiss the dialog when required
    private static final String FRAGMENT = "CallDialogFragment";

    private String currSelectedPhoneNum;
    private Issue currSelectedIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(this, "Initiating call");

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Both extras are required. They go straight to the dialog fragment, and the issue
        // supplies the c2c id used to start the call.
        currSelectedIssue = (Issue) extras.get("issue");
        currSelectedPhoneNum = (String) extras.get("phone");

        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            showCallDialog();
        }
    }

    /**
     * Shows the call dialog.
     */
    public void showCallDialog() {
        DialogFragment newFragment = CallStatusDialogFragment.newInstance(currSelectedIssue,
                currSelectedPhoneNum);
        // Not cancelable, so Back or an outside touch cannot dismiss it mid-call. It closes
        // through its OK button or through the call processor.
        newFragment.setCancelable(false);
        newFragment.show(getSupportFragmentManager(), FRAGMENT);
        // Ends the call-me-now launch timing once showing of the dialog has been requested.
        PerformanceHelper.stop("TIME_LAUNCH_CALL_ME_NOW");
    }

    /**
     * Dismisses the call dialog.
     */
    public void dismissDialog() {
        // Uses the same tag as show. The result is null if the dialog was never shown or has
        // already been removed.
        DialogFragment dialog = (DialogFragment)getSupportFragmentManager().findFragmentByTag(FRAGMENT);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
	public void onContinue() {
        goToHome();
    }

    /**
     * Both OK and Back lead to goToHome, so the user always leaves this activity that way. Other
     * keys are not consumed.
     */
    @Override
	public void onClose() {
        //some error or parse or finished call
        //dismiss the dialog and pop up by goingToHome after hitting OK
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set title and message
        alertDialogBuilder.setTitle(R.string.title_dialog_status);
        alertDialogBuilder.setMessage(R.string.call_complete)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    goToHome();
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean returnValue = false;
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            goToHome();
                        }
                        returnValue = true;
                        break;
                    default:
                        break;
                    }

                    return returnValue;
                }
            });

        alertDialogBuilder.create().show();
    }

    /**
     * Takes user to the home screen.
     */
    public void goToHome() {
        // Opens the device help screen by action. CLEAR_TOP removes activities stacked above it if
        // it is already in the task, and finish removes this one.
        Intent i = new Intent("com.amazon.device.settings.action.HELP");

        // Clear all activities above the help screen
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
        finish();
    }

    /**
     * Called whenever this activity gets displayed on screen.
     */
    @Override
    protected void onResume() {
        // Registered before super.onResume so the application's current activity points here while
        // the call dialog is up.
        CSAppApplication.currentActivity = this;
        super.onResume();
    }
}
