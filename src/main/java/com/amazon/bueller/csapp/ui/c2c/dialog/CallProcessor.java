package com.amazon.bueller.csapp.ui.c2c.dialog;

import android.net.Uri;
import android.os.AsyncTask;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.model.CallInfo;
import com.amazon.bueller.csapp.rest.RestAsyncTask;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Processor which processes call related operations.
 *
 */
public class CallProcessor implements RestAsyncTask.OnAsyncTaskCompleted {

    private static final String STATUS_DIALING = "DIALING";
    private static final String STATUS_DISCONNECTED = "DISCONNECTED";
    private static final String STATUS_INITIATED = "INITIATED";
    private static final String STATUS_CONNECTED = "CONNECTED";
    private static final String STATUS_INVALID = "INVALID";
    private static final String STATUS_SERVER_FAILED = "SERVER_FAILED";

    /**
     * In milliseconds. Used until the backend supplies a positive poll delay; after that, the last
     * positive value is kept.
     */
    private static final int DEFAULT_POLL_DELAY = 3000;

    /**
     * Every status code the backend can report needs an entry here, because the looked-up value is
     * unboxed to an int in updateCallInfo.
     */
    private final Map<String, Integer> callStatusStringMap = new HashMap<String, Integer>();

    private final CallStatusDialogFragment dialog;

    private CallInfo callInfo;

    private int pollDelay = DEFAULT_POLL_DELAY;

    public CallProcessor(CallStatusDialogFragment callDialogFragment) {
        this.dialog = callDialogFragment;

        callStatusStringMap.put(STATUS_DIALING, R.string.call_dialing);
        callStatusStringMap.put(STATUS_CONNECTED, R.string.call_connected);
        callStatusStringMap.put(STATUS_DISCONNECTED, R.string.call_disconnected);
        callStatusStringMap.put(STATUS_INITIATED, R.string.call_initiating);
        callStatusStringMap.put(STATUS_INVALID, R.string.call_invalid);
        callStatusStringMap.put(STATUS_SERVER_FAILED, R.string.server_call_failed);
    }

    /**
     * Calls the backend to initiate the call to the provided phone number.
     */
    public void initiateCall(String c2cId, String phoneNumber) {
        // Requests run on the shared thread pool, so they are not queued behind one another.
        CallInfoAsyncTask.newInstance(RestUtils.CALL_INITIATE_CONTENT_URI, this).
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[] {c2cId, phoneNumber});
    }

    /**
     * Requests the backend to disconnect the current call.
     */
    public void disconnectCall() {
        // A disconnect needs the call context id returned by an earlier initiate or status
        // response. Before that, nothing is sent.
        if (callInfo != null && callInfo.getCallContextId() != null) {
            CallInfoAsyncTask.newInstance(RestUtils.CALL_DISCONNECT_CONTENT_URI).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[] {callInfo.getC2cId(), callInfo.getCallContextId()});
        }
    }

    /**
     * Obtain call status from the backend.
     */
    public void getCallStatus() {
        // Polling needs a prior response to supply the ids. Before the first one, nothing is sent.
        if (callInfo != null) {
            CallInfoAsyncTask.newInstance(RestUtils.CALL_STATUS_CONTENT_URI, this).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{callInfo.getC2cId(), callInfo.getCallContextId()});
        }
    }

    /**
     * Callback from the async task so that we can update the UI.
     */
    public synchronized void updateCallResult(Uri contentUri, CallInfo newCallInfo) {
        // A non-null result replaces the stored call info, so later status and disconnect requests
        // use the ids it carries.
        if (newCallInfo != null) {
            callInfo = newCallInfo;

            String callStatusCode = callInfo.getCallStatusCode();
            // DISCONNECTED ends the flow. The message is shown first, then handleCancel closes the
            // dialog and notifies the host.
            if (callStatusCode.compareTo(STATUS_DISCONNECTED) == 0) {
                //call thru
                dialog.updateCallInfo(callStatusStringMap.get(callStatusCode));
                dialog.handleCancel();
            } else {
                // A call context id means the call is being tracked, so the next status poll is
                // scheduled. Without one, only INVALID updates the message.
                if (callInfo.getCallContextId() != null) {
                    // For example, a backend delay of 5000 is used now and also for later
                    // responses that report 0.
                    if (callInfo.getCallPollDelay() > 0) {
                        pollDelay = callInfo.getCallPollDelay();
                    }

                    // Polling is a chain: each successful status response schedules exactly one
                    // next request.
                    dialog.scheduleGetStatusTask(pollDelay);
                    //INVALID should never get to this block because no callcontext
                    if (callStatusCode.compareTo(STATUS_INVALID) != 0) {
                        dialog.updateCallInfo(callStatusStringMap.get(callStatusCode));
                    }

                } else if (callStatusCode.compareTo(STATUS_INVALID) == 0) {
                    //CALL return non fatal error
                    dialog.updateCallInfo(callStatusStringMap.get(callStatusCode));
                }
                // Buttons are enabled for every non-disconnected result, so the user can leave
                // after the first backend response.
                dialog.setEnabled(true);
            }
        } else {
            //callInfo is null when the request failed

            //Update cancel dialog status and log error

            if (contentUri == RestUtils.CALL_INITIATE_CONTENT_URI) {
                // Uris are compared by reference, so callers must pass these same constants. A
                // failed initiate shows the server-failure message and enables OK.
                Logger.e(this, "Failed to initiate call");
                dialog.updateCallInfo(callStatusStringMap.get(STATUS_SERVER_FAILED));
                dialog.setEnabled(true);
            } else if (contentUri == RestUtils.CALL_STATUS_CONTENT_URI) {
                // A failed status request schedules no next poll, so polling stops here.
                Logger.w(this, "Failed to getCallStatus");
            } else if (contentUri == RestUtils.CALL_DISCONNECT_CONTENT_URI) {
                Logger.w(this, "Failed to Disconnect call");
                // The dialog is closed even when the disconnect request fails.
                dialog.handleCancel();
            }
        }
    }


    /**
     * Callback from the async task so that we can update the UI.
     */
    @Override
    public void onAsyncTaskCompleted(Uri uri, BaseModel result) {
        updateCallResult(uri, (CallInfo)result);
    }
}
