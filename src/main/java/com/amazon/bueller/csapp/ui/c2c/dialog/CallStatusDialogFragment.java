package com.amazon.bueller.csapp.ui.c2c.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.model.Issue;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Dialog fragment used to monitor the various states of a phone call.
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CallStatusDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    private String phoneNum;
    private Issue issue;

    /**
     * Cleared once by exit and never set again. UI updates and polls check it, so callbacks that
     * arrive after exit do nothing.
     */
    private boolean dialogShown = true;
    /**
     * One timer per fragment. After exit cancels it, schedule throws IllegalStateException, which
     * scheduleGetStatusTask catches.
     */
    Timer getStatusTimer = new Timer();
    private CallProcessor callProcessor;
    private CallDialogListener listener;
    
    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface CallDialogListener {
        /**
         * Called when user presses continue button.
         */
        void onContinue();

        /**
         * Called when the call ends or on error.
         */
    	void onClose();
    }
    
    /**
     * Task to fetch call status from the backend.
     * Uses a worker thread so that the UI thread is not blocked.
     */
    private class GetStatusTimerTask extends TimerTask {
    	public GetStatusTimerTask() {
        	super();
    	}
    	
        @Override
        public void run() {
            // Runs on the timer thread. A skipped poll schedules no follow-up, because only a
            // status response schedules the next one.
            if(dialogShown) {
                CSAppSettings settings = CSAppSettings.getInstance();
                if(settings != null) {
                    if(settings.isNetworkConnected()) {
                        Logger.i(this, "Get Call Status");
                        callProcessor.getCallStatus();
                    } else {
                        Logger.e(this, "No network, skip gettingCallStatus");
                    }
                }
            }
        }
    }

    public static CallStatusDialogFragment newInstance(Issue issue, String phoneNum) {
        CallStatusDialogFragment frag = new CallStatusDialogFragment();
        // Values travel as arguments, so a fragment the system recreates gets them too; onCreateDialog
        // puts them in the fields.
        Bundle args = new Bundle();
        args.putSerializable("issue", issue);
        args.putString("phone", phoneNum);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the CallDialogListener so we can send events to the host
            listener = (CallDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement CallDialogListener");
        }
    }
    private void init (Issue currSelectedIssue, String phoneNum)  {
        this.phoneNum = phoneNum;
        this.issue = currSelectedIssue;
        callProcessor = new CallProcessor(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	init((Issue) getArguments().getSerializable("issue"), getArguments().getString("phone"));
    	// The call is requested as soon as the dialog is built, before it is shown. Results arrive
    	// through CallProcessor.
    	callProcessor.initiateCall(issue.getC2cId(), phoneNum);
    	
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Together with the fragment's own setCancelable(false), this leaves the OK button or the
        // call processor as the only ways to close.
        builder.setCancelable(false);
        
        builder.setTitle(R.string.title_dialog_status)
                .setMessage(R.string.call_initiating)
        // Set up the buttons
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                handleOk();
                            }
                        });
        AlertDialog dialog = builder.create();
        // AlertDialog buttons exist only once shown, so disabling happens in onShow.
        dialog.setOnShowListener(this);
        return dialog;
    }
    
    //OnShowListener to disable the buttons. Buttons are disabled
    //initially and are enabled when user is allowed to close.
    @Override
    public void onShow(DialogInterface dialog) {
        // CallProcessor enables them again after the first backend response.
        setEnabled(dialog, false);
    }
    
    /**
     * Enables or disables the buttons.
     */
    public void setEnabled(boolean flag) {
        setEnabled(getDialog(), flag);
    }
    
    /**
     * Enables or disables the buttons.
     */
    private void setEnabled(DialogInterface dialog, boolean flag) {
        AlertDialog adialog = (AlertDialog) dialog;
        // Does nothing after exit or before the dialog exists.
        if (dialogShown && (dialog != null) && (adialog != null)) {
            Button button = adialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (button != null) {
                button.setEnabled(flag);
            }
            Button posbutton = adialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (posbutton != null) {
                posbutton.setEnabled(flag);
            }
        }
    }
    
    /**
     * Updates the title of the dialog.
     */
    public void setTitle(int title) {
        Dialog d = getDialog();
        if (d != null) {
            d.setTitle(title);
        }
    }

    /**
     * Updates the call status message in the dialog.
     */
    private void setMessage(String message) {
    	if(dialogShown) {
	        Dialog dialog = getDialog();
	        if (dialog != null) {
	            ((AlertDialog) getDialog()).setMessage(message);
	        }
    	}
    }

    /**
     * Updates the dialog UI based on the current state of the call.
     */
    public void updateCallInfo(int callStatus) {
        // getResources needs an attached fragment, and backend results may arrive after detach.
        if(dialogShown && isAdded()) {
            String callStatusMessage = getResources().getString(callStatus);
            Logger.d(this, "Call Staus : " + callStatusMessage);
            setMessage(callStatusMessage);
        }
    }

    /**
     * Schedules a timer task to get call status from the backend.
     */
    public void scheduleGetStatusTask(long delay) {
    	if(dialogShown) {
            try{
                // The delay is in milliseconds.
                getStatusTimer.schedule(new GetStatusTimerTask(), delay);
                ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            } catch (IllegalStateException e) {
                // Reached when exit has already cancelled the timer; the poll is dropped.
                Logger.w(this, e.getMessage());
            }
        }
    }
    
    /**
     * Called by listener when OK button is pressed on the dialog.
     */
    public void handleOk() {
        Logger.d(this, "Cancelling the dialog : ");
        // exit runs first so the timer stops and late callbacks are ignored before the host
        // navigates away.
        exit();
        listener.onContinue();
    }
    
    /**
     * Closes the dialog and notifies the listener that the call has ended.
     */
    public void handleCancel() {
        Logger.d(this, "Cancelling the dialog : ");
        exit();
        listener.onClose();
    }

    /**
     * A destroyed fragment, such as one the system recreates, stops following its call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        exit();
    }

    /**
     * Cancels timers and dismiss the dialog.
     */
    public void exit() {
        // Cleared before cancelling, because Timer.cancel does not stop a task that is already
        // running; that task checks this flag.
        dialogShown = false;
        getStatusTimer.cancel();
        Dialog d = getDialog();
        if (d != null) {
            d.cancel();
        }
    }
}
