/*
 * Shows a drill-down list of support issues as preferences and starts a call request when a leaf
 * issue is picked. The top level comes from the cached click-to-call list in the app settings, or
 * the activity shows a failed or still-fetching state. Clicking an issue with children pushes it
 * on a stack and rebuilds the list from its children. Back, D-pad left or Escape pops the stack
 * and re-selects the issue just left. For a leaf issue with no phone number on the account, a
 * phone-number form opens, and its completion shows a call confirmation for the issue held in
 * currPref.
 */
package com.amazon.bueller.csapp.ui.c2c;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;
import android.view.KeyEvent;

import com.amazon.bueller.csapp.CSAppApplication;
import com.amazon.bueller.csapp.NetworkDroppedDialog;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.Click2CallList;
import com.amazon.bueller.csapp.model.Issue;
import com.amazon.bueller.csapp.rest.RestAsyncTask;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.bueller.csapp.ui.c2c.dialog.CallConfirmationDialog;
import com.amazon.bueller.csapp.ui.c2c.dialog.OtherPhoneNumForm;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.List;
import java.util.Stack;

public class IssueListActivity extends TaskCallbackDPSActivity implements OtherPhoneNumForm.OtherPhoneNumFormListener {

    /**
     * Row to select after a rebuild. It is reset to 0 on each populate and stays 0 unless
     * lastSelectedIssue matches a title.
     */
    private int lastSelectedIndex = 0;
    private IssuePreference currPref;
    /**
     * Issues the user has drilled into, with the top being the one whose children are shown. Null
     * or empty means the top level.
     */
    private Stack<Issue> selectedIssuesStack;
    /**
     * Title of the issue just popped by a back key. It is cleared once a rebuilt list contains a
     * matching title.
     */
    private String lastSelectedIssue;

    @Override
    protected void initPreferences() {
        Click2CallList c2cList = CSAppSettings.getInstance().getC2cIssueList();
        // Three states: a valid cached list is shown, an earlier fetch failure shows the failure
        // view, and otherwise the loading view is shown while the fetch is pending.
        if (c2cList != null && c2cList.isValid()) {
            populateIssues(c2cList.getPrimaryIssueList());
            PerformanceHelper.stop("TIME_LAUNCH_CONTACT_US");
        } else if (CSAppSettings.getInstance().isFailedFetchingIssues()) {
            initFailedToFetchData();
        } else {
            initFetchingData();
        }
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_issue;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_contactUs;
    }

    protected void updatePreferences() {
        // The rows are about to be replaced, so any clicked row held for onComplete is dropped
        // too.
        currPref = null;
        removeAllPreference();
        if (selectedIssuesStack == null || selectedIssuesStack.isEmpty()) {
            initPreferences();
        } else {
            Issue currIssue = selectedIssuesStack.peek();
            Logger.d(this, "Current selected issue : " + currIssue.getTitle());
            populateIssues(currIssue.getIssues());
        }
    }

    private void populateIssues(List<Issue> list) {
        lastSelectedIndex = 0;
        for(int i = 0; i < list.size(); i++) {
            Issue issue = list.get(i);
            Logger.d(this, "Adding Issue : " + issue.getTitle());
            IssuePreference pref = new IssuePreference(this, issue);
            // Only leaf issues get an intent, and only when the account already has a phone
            // number. Leaves without one are handled by the phone-number form in
            // handlePreferenceClick.
            if (!issue.hasChildIssues() && CSAppSettings.getInstance().accountHasPhoneNumber()) {
                Intent intent = new Intent("com.amazon.device.settings.action.PHONE");
                intent.putExtra("issue", pref.getIssue());
                pref.setIntent(intent);
            }
            addPreference(pref);
            // The match ignores case. For example, after popping "Billing" and rebuilding a level
            // where it is the third row, lastSelectedIndex becomes 2 and the highlight returns to
            // it.
            if (lastSelectedIssue != null && lastSelectedIssue.equalsIgnoreCase(issue.getTitle())) {
                lastSelectedIndex = i;
                lastSelectedIssue = null;
            }
        }
        setSelectionInPost(lastSelectedIndex);
    }

    @Override
    protected void handlePreferenceSelected(Preference preference) {
        if (preference instanceof IssuePreference) {
            Fragment frg = getFragmentManager().findFragmentById(getDetailFrameId());
            // The detail pane is replaced only when it does not already hold an
            // IssueImageFragment, so moving between rows does not recreate it each time.
            if (frg == null || !(frg instanceof IssueImageFragment)) {
                getFragmentManager().beginTransaction().replace(getDetailFrameId(), new IssueImageFragment()).commit();
            }
        }
    }

    @Override
    protected boolean handlePreferenceClick(Preference preference) {
        // The click is reported as consumed only when the network is down and the dropped-network
        // dialog has been shown.
        boolean consumed = false;
        ensureNetworkConnectivity();
        if (!CSAppSettings.getInstance().isNetworkConnected()) {
            NetworkDroppedDialog.show(this);
            consumed = true;
        } else {
            // Any preference passed here must be an IssuePreference or null. Another type would
            // throw ClassCastException.
            currPref = (IssuePreference) preference;
            if (currPref != null) {
                if (currPref.getIssue().hasChildIssues()) {
                    Logger.i(this, "Invoking second level issues");
                    // Push before rebuilding, because updatePreferences reads the top of the stack
                    // to pick the children to show.
                    addToSelectedIssueStack(currPref.getIssue());
                    updatePreferences();
                } else {
                    PerformanceHelper.start("TIME_LAUNCH_CONTACT_US_TOPIC");
                    if (!CSAppSettings.getInstance().accountHasPhoneNumber()) {
                        // The form reports the entered number back through onComplete.
                        OtherPhoneNumForm.invokeWizard(findViewById(R.id.root_view), this);
                    }
                }
            }
        }
        return consumed;
    }

    @Override
    public void onComplete(PhonePreference pref) {
        // This needs currPref to still hold the clicked leaf row. updatePreferences sets it to
        // null.
        CallConfirmationDialog.show(this, currPref.getIssue(), pref);
    }

    private void addToSelectedIssueStack(Issue issue) {
        if (selectedIssuesStack == null) {
            selectedIssuesStack = new Stack<Issue>();
        }
        selectedIssuesStack.push(issue);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_ESCAPE:
                // These keys are intercepted only while drilled into a sub-level, and popping one
                // level shows the parent's children or the top list.
                if (selectedIssuesStack != null && !selectedIssuesStack.isEmpty()) {
                    lastSelectedIssue = selectedIssuesStack.pop().getTitle();
                    Logger.i(this, "Back to " + lastSelectedIssue);
                    updatePreferences();
                    handled = true;
                    break;
                }
                // at the top level, fall through to the default handling
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        
        return handled;
    }
    
    @Override
    protected void taskRetry() {
        // Re-requests the issue list on the thread-pool executor with no extra arguments. The task
        // reports back to this activity.
        RestAsyncTask.newInstance(RestUtils.ISSUES_CONTENT_URI, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
    }

    @Override
    protected void onResume() {
        // Records this as the app-wide current activity before the superclass resume runs.
        CSAppApplication.currentActivity = this;
        super.onResume();
    }
}
