/*
 * Runs the click-to-call flow against the server: choose Billing in Contact Us, pick the account's
 * number, confirm, then follow the status dialog until the call completes. Other tests recreate
 * the call screen and end a call early through the dialog's CallProcessor. A further test feeds
 * CallProcessor made-up answers through NotingDialog to check the message, poll delay and closing
 * it chooses. setUp signs in and loads issues and account data so both lists have entries.
 */
package com.amazon.bueller.csapp.ui.c2c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.model.CallInfo;
import com.amazon.bueller.csapp.rest.JsonHelper;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.ui.c2c.dialog.C2cDialogActivity;
import com.amazon.bueller.csapp.ui.c2c.dialog.CallProcessor;
import com.amazon.bueller.csapp.ui.c2c.dialog.CallStatusDialogFragment;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClickToCallTest {

    /**
     * Message of the last dialog, shown once the call has ended.
     */
    private static final String CALL_COMPLETE = "Thank you for contacting customer service.";

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
        // The phone list comes from the account data, whose request needs a signed-in DSN.
        TestServer.signIn("G070L81234567890");
        TestServer.settings();
        TestServer.load(RestUtils.ISSUES_CONTENT_URI);
        TestServer.load(RestUtils.ACCOUNT_CONTENT_URI);
    }

    /**
     * Chooses Billing in Contact Us, the first number of the account, and Call now.
     */
    private static C2cDialogActivity callFirstNumber() {
        // Row 2 of the issue list is Billing, and choosing it starts the phone list.
        IssueListActivity issues = Robolectric.buildActivity(IssueListActivity.class).setup().get();
        TestServer.choose(issues, 2);
        PhoneListActivity phones = Robolectric.buildActivity(PhoneListActivity.class,
                shadowOf(issues).getNextStartedActivity()).setup().get();
        TestServer.choose(phones, 0);
        // The confirmation shows the stored ten-digit number with dashes, while the started intent
        // carries the plain digits.
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Customer service will call you at 206-555-0100.", shadowOf(confirmation).getMessage());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(phones).getNextStartedActivity();
        assertEquals("2065550100", call.getStringExtra("phone"));
        // The call screen built from that intent opens on the requesting status.
        return Robolectric.buildActivity(C2cDialogActivity.class, call).setup().get();
    }

    private static CallStatusDialogFragment statusDialog(C2cDialogActivity activity) {
        // Finds the status dialog by the tag it is added under.
        return (CallStatusDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CallDialogFragment");
    }

    private static String statusMessage(C2cDialogActivity activity) {
        AlertDialog dialog = (AlertDialog) statusDialog(activity).getDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * True once the latest dialog carries the call-complete message; before any dialog exists it
     * is simply false.
     */
    private static boolean callCompleteShown() {
        return ShadowAlertDialog.getLatestDialog() != null
                && CALL_COMPLETE.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    /**
     * Counts threads whose names start with pool-, the prefix the default Executors thread factory
     * uses.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void callMovesThroughItsStatesAndEndsWithCallCompleteWhoseOkGoesBackToHelp() throws Exception {
        // Counted before the call, so threads from earlier work are not charged to it.
        long threads = poolThreads();
        C2cDialogActivity activity = callFirstNumber();
        assertEquals("Requesting your call…", statusMessage(activity));
        // Each status arrives with a later poll, so waitFor keeps idling the looper until the
        // message changes.
        TestServer.waitFor(() -> "Customer service is calling you…".equals(statusMessage(activity)));
        TestServer.waitFor(() -> "You are connected to customer service.".equals(statusMessage(activity)));
        TestServer.waitFor(ClickToCallTest::callCompleteShown);

        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK on the complete dialog starts the HELP action and finishes the call screen.
        assertEquals("com.amazon.device.settings.action.HELP", shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
        // The call's requests leave no idle thread behind.
        assertTrue(poolThreads() <= threads);
    }

    private static long dialogsShowing() {
        // distinct keeps a dialog recorded twice from being counted twice.
        return ShadowDialog.getShownDialogs().stream().distinct().filter(Dialog::isShowing).count();
    }

    @Test
    public void recreatedCallScreenShowsOneStatusDialogThatFollowsTheCall() throws Exception {
        ActivityController<C2cDialogActivity> controller = Robolectric.buildActivity(C2cDialogActivity.class,
                callFirstNumber().getIntent()).setup();
        // Recreating must not add a second status dialog: the number showing stays the same, and
        // the new instance still shows the request status and reaches completion.
        long showing = dialogsShowing();
        C2cDialogActivity activity = controller.recreate().get();
        assertEquals(showing, dialogsShowing());
        assertEquals("Requesting your call…", statusMessage(activity));
        TestServer.waitFor(ClickToCallTest::callCompleteShown);
    }

    @Test
    public void disconnectCallEndsTheCallOnTheServerAndTheNextPollClosesTheDialog() throws Exception {
        C2cDialogActivity activity = callFirstNumber();
        // Reflection reaches the dialog's private CallProcessor and its callInfo, which is set
        // once the initiate answer has come back.
        Field processor = CallStatusDialogFragment.class.getDeclaredField("callProcessor");
        processor.setAccessible(true);
        CallStatusDialogFragment dialog = statusDialog(activity);
        CallProcessor calls = (CallProcessor) processor.get(dialog);
        Field callInfo = CallProcessor.class.getDeclaredField("callInfo");
        callInfo.setAccessible(true);
        // The server has answered the initiate request.
        TestServer.waitFor(() -> {
            try {
                return callInfo.get(calls) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        calls.disconnectCall();
        // Notes each status shown until completion, to prove the dialing message never appears
        // after the disconnect.
        List<String> shown = new ArrayList<String>();
        TestServer.waitFor(() -> {
            if (statusDialog(activity) != null && dialog.getDialog() != null) {
                shown.add(statusMessage(activity));
            }
            return callCompleteShown();
        });
        assertFalse(shown.contains("Customer service is calling you…"));
    }

    /**
     * A status dialog that only notes what the call processor tells it.
     */
    public static class NotingDialog extends CallStatusDialogFragment {
        /**
         * Holds status string ids as Integers and text markers, in the order the processor calls.
         */
        final List<Object> told = new ArrayList<Object>();

        @Override
        public void updateCallInfo(int callStatus) {
            told.add(callStatus);
        }

        @Override
        public void scheduleGetStatusTask(long delay) {
            told.add("poll in " + delay);
        }

        @Override
        public void setEnabled(boolean flag) {
            told.add("enabled " + flag);
        }

        @Override
        public void handleCancel() {
            told.add("closed");
        }
    }

    /**
     * Builds a CallInfo from JSON shaped like the server's answer, leaving callContextId out when
     * it is null.
     */
    private static CallInfo callInfo(String status, String callContextId, int pollDelay) throws Exception {
        String json = "{\"c2cId\":\"c2c-billing\",\"callStatusCode\":\"" + status + "\",\"callPollDelay\":" + pollDelay
                + (callContextId != null ? ",\"callContextId\":\"" + callContextId + "\"" : "") + "}";
        return JsonHelper.processJson(json.getBytes(), TypeFactory.defaultInstance().uncheckedSimpleType(CallInfo.class));
    }

    @Test
    public void statusMessagesAndThePollDelayFollowTheServersAnswers() throws Exception {
        NotingDialog dialog = new NotingDialog();
        CallProcessor processor = new CallProcessor(dialog);
        // INITIATED schedules the first poll at 3000 ms though the answer gave 0; DIALING uses its
        // 5000, and CONNECTED, giving 0, keeps 5000. Each poll is scheduled before the message and
        // re-enabling.
        processor.updateCallResult(RestUtils.CALL_INITIATE_CONTENT_URI, callInfo("INITIATED", "call-1", 0));
        processor.updateCallResult(RestUtils.CALL_STATUS_CONTENT_URI, callInfo("DIALING", "call-1", 5000));
        processor.updateCallResult(RestUtils.CALL_STATUS_CONTENT_URI, callInfo("CONNECTED", "call-1", 0));
        // DISCONNECTED shows its message and closes the dialog without scheduling a poll or
        // re-enabling.
        processor.updateCallResult(RestUtils.CALL_STATUS_CONTENT_URI, callInfo("DISCONNECTED", "call-1", 0));
        assertEquals(List.of("poll in 3000", R.string.call_initiating, "enabled true",
                "poll in 5000", R.string.call_dialing, "enabled true",
                "poll in 5000", R.string.call_connected, "enabled true",
                R.string.call_disconnected, "closed"), dialog.told);

        dialog.told.clear();
        // INVALID shows its message and re-enables, and a null initiate answer shows the server
        // failure message and re-enables. The null status and disconnect answers bring no message
        // and only one close between them.
        processor.updateCallResult(RestUtils.CALL_INITIATE_CONTENT_URI, callInfo("INVALID", null, 0));
        processor.updateCallResult(RestUtils.CALL_INITIATE_CONTENT_URI, null);
        processor.updateCallResult(RestUtils.CALL_STATUS_CONTENT_URI, null);
        processor.updateCallResult(RestUtils.CALL_DISCONNECT_CONTENT_URI, null);
        assertEquals(List.of(R.string.call_invalid, "enabled true",
                R.string.server_call_failed, "enabled true",
                "closed"), dialog.told);
    }
}
