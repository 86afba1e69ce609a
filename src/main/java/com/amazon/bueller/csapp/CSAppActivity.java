/*
 * A support settings screen that builds its shared helpers and starts four parallel REST loads
 * before the parent class sets up the preference list. When the user taps a page whose content may
 * not be ready, the click handler stores that page's action string in `action`. Each load's
 * completion listener then opens the page, but only if its action matches the pending one.
 * onResume clears the pending action. onDestroy cancels the loads, flushes metrics, unregisters
 * the connectivity receiver, trims the cache and resets the settings singleton.
 */
package com.amazon.bueller.csapp;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;

import com.amazon.bueller.csapp.metrics.MetricsConstant;
import com.amazon.bueller.csapp.metrics.MetricsHelper;
import com.amazon.bueller.csapp.metrics.PerformanceConstants;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.metrics.TrackingHelper;
import com.amazon.bueller.csapp.model.BaseModel;
import com.amazon.bueller.csapp.rest.RestAsyncTask;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.ui.DynamicSinglePaneSettingActivity;
import com.amazon.bueller.csapp.util.CSAppSettings;

import java.io.File;

public class CSAppActivity extends DynamicSinglePaneSettingActivity {

    /**
     * Guards `action`, which is written by the click handler, cleared in onResume and read by
     * completion callbacks that may arrive from the REST tasks.
     */
    private final Object actionLockObj = new Object();

    /**
     * Action is holding the name of the page launched from the preferences
     */
    private String action;

    /**
     * Filter for connectivity-change broadcasts, used when registering disconnectReceiver in
     * onCreate.
     */
    private IntentFilter filter;

    /**
     * Receiver that keeps CSAppSettings' connected flag current; it is registered in onCreate and
     * must be unregistered in onDestroy.
     */
    private BroadcastReceiver disconnectReceiver;

    /**
     * Shared MetricsHelper singleton; click counts collect here until onDestroy records them all.
     */
    private MetricsHelper metricsHelper;

    /**
     * Async tasks loaded in parallel
     */
    private RestAsyncTask issuesTask;
    /**
     * These fields are kept so cancelAsyncTasks can cancel every load; the three listener-backed
     * tasks are rebuilt on each fetchData call.
     */
    private RestAsyncTask faqsTask;
    private RestAsyncTask accountInfoTask;
    private RestAsyncTask videosTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init must run before the PerformanceHelper.start calls, because start does nothing until
        // initializeInstance has created the helper.
        init();
        PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_SETTINGS_COLD);
        PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_SETTINGS_WARM);
        super.onCreate(savedInstanceState);
        disconnectReceiver = new ConnectivityChangeHandler();
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(disconnectReceiver, filter);
    }

    /**
     * This method is called by the parent class to get the resource id for
     * the preference screen
     *
     * @return Preference screen resource id
     */
    @Override
    protected int getPrefResourceId() {
        return R.xml.main_preference;
    }

    /**
     * Top level initialization method
     */
    public void init() {

        // Creates the settings singleton first, since later steps such as tracking setup and click
        // handling call CSAppSettings.getInstance().
        CSAppSettings.createOrGetInstance(this).initServerEndpoints();

        // Also clears any timings left over from an earlier launch.
        PerformanceHelper.initializeInstance(this);

        // Returns the existing singleton if one was already created.
        metricsHelper = MetricsHelper.createHelperInstance(getApplicationContext());

        TrackingHelper.configureAppMeasurement(this);
        
        ensureNetworkConnectivity();

        fetchData();

    }

    private void fetchData() {

        loadVideoData();
        loadIssueList();
        loadFaqs();
        loadAccountInfo();

    }

    /**
     * Load the account info content asynchronously
     */
    private void loadAccountInfo() {
        // The account task is created once and then reused, and it has no completion listener
        // because no page waits on it.
        if (accountInfoTask == null) {
            accountInfoTask = RestAsyncTask.newInstance(RestUtils.ACCOUNT_CONTENT_URI);
        }
        accountInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Load the contact us content asynchronously
     */
    private void loadIssueList() {
        // The listener carries the Contact Us action, so finishing this load can open that page if
        // the user already tapped it.
        issuesTask = RestAsyncTask.newInstance(RestUtils.ISSUES_CONTENT_URI,
                new NotifyOnAsyncTaskComplete("com.amazon.device.settings.action.CONTACT_US"));
        issuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Load the faqs asynchronously
     */
    private void loadFaqs() {
        faqsTask = RestAsyncTask.newInstance(RestUtils.FAQS_CONTENT_URI,
                new NotifyOnAsyncTaskComplete("com.amazon.device.settings.action.FAQ"));
        faqsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Task used to notify a page when it has been requested before the content being loaded
     */
    public class NotifyOnAsyncTaskComplete  implements RestAsyncTask.OnAsyncTaskCompleted {
        /**
         * The page action this listener matches against the activity's pending action.
         */
        String action;
        public NotifyOnAsyncTaskComplete (String action){
            this.action = action;
        }

        @Override
        public void onAsyncTaskCompleted(Uri requestUri, BaseModel model){
            // Hands off to the activity, which decides under its lock whether the user is waiting
            // for this page.
            notifyActivityOnTaskComplete(action);
        }
    }

    /**
     * Load the video content asynchronously
     */
    private void loadVideoData() {
        videosTask = RestAsyncTask.newInstance(RestUtils.VIDEO_CONTENT_URI,
                new NotifyOnAsyncTaskComplete("com.amazon.device.settings.action.TUTORIALS"));

        videosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens the page only when the user's pending click matches `act`. For example, if the user
     * tapped Tutorials before videos loaded, `action` holds the tutorials action; the videos task
     * then completes with the same string, compareTo returns 0 and the page starts. If the FAQ
     * task finishes first instead, nothing happens.
     */
    protected void notifyActivityOnTaskComplete(String act){
        synchronized (actionLockObj) {
            if (action != null && action.compareTo(act) == 0) {
                Intent intent = new Intent(action);
                // Copies the extras of the intent that launched this activity, so the opened page
                // receives the same inputs.
                intent.putExtras(getIntent());
                Log.i(CSAppActivity.class.getSimpleName(), "Notifying activity on Task Complete, action=" + action);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        // Publishes this activity through the application's static field.
        CSAppApplication.currentActivity = this;
        super.onResume();
        synchronized (actionLockObj) {
            // Clears the pending page when the user comes back, so a later load completion does
            // not reopen a page they already left.
            action = null;
        }
    }

    /**
     * Handles user selection in the setting list. The selection triggers the loading of the new activity
     *
     * @param preference - User clicked Preference object.
     */
    @Override
    protected boolean handlePreferenceClick(Preference preference) {

        // Returning false leaves the click to the parent class; true means it was fully handled
        // here.
        boolean retVal = false;

        int id = preference.getTitleRes();

        synchronized(actionLockObj) {
            // When online, a recognised title records the pending action, a click metric and
            // launch timers. Any other title leaves `action` unchanged.
            if (CSAppSettings.getInstance().isNetworkConnected()) {
                if (id == R.string.title_tutorial) {
                    action = "com.amazon.device.settings.action.TUTORIALS";
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_HELP_VIDEO);
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS_SPINNER);
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL);
                } else if (id == R.string.title_faq) {
                    action = "com.amazon.device.settings.action.FAQ";
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_FAQ);
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_FAQ);
                } else if (id == R.string.title_contactUs) {
                    action = "com.amazon.device.settings.action.CONTACT_US";
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_CONTACT_US);
                    PerformanceHelper.start(PerformanceConstants.TIME_LAUNCH_CONTACT_US);
                }
            }
            else {
                // When offline, only FAQ proceeds; it gets no launch timer.
                if(id == R.string.title_faq) {
                    //FAQs can be loaded offline
                    action = "com.amazon.device.settings.action.FAQ";
                    metricsHelper.incrementMetric(MetricsConstant.CALLED_FAQ);
                }
                else{
                    // Every other page is blocked with the no-network dialog.
                    NetworkDroppedDialog.show(this);
                    //We handled the intent
                    retVal = true;
                }
            }
        }
        return retVal;
    }


    /**
     * Not used by this activity.
     *
     * @param preference
     */
    @Override
    protected void handlePreferenceSelected(Preference preference) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) stops in-flight loads after the activity has gone away.
        cancelAsyncTasks();

        // Records every collected event and empties the helper's table.
        metricsHelper.recordAllMetrics();
        unregisterReceiver(disconnectReceiver);
        trimCache();
        CSAppSettings settings = CSAppSettings.getInstance();
        // Guarded because the settings singleton may not exist at this point.
        if (settings != null) {
            settings.reset();
        }

        Log.i(CSAppActivity.class.getSimpleName(), "ondestroy completed");
    }

    /**
     * Clean up cache directory, keeping only the image cache
     */
    private void trimCache() {
        // Deletes every plain file and every subdirectory in the cache directory except the image
        // cache, comparing absolute paths without regard to case.
        File cacheDir = new File(CSAppSettings.getCacheDir());
        if (cacheDir.exists()) {
            String imageCacheDir = CSAppSettings.getInstance().getImageCacheDir();
            // find out all the dirs inside cache directory
            for (File child : cacheDir.listFiles()) {
                // delete every directory except the image cache
                if (child.isDirectory()) {
                    if( !child.getAbsolutePath().equalsIgnoreCase(imageCacheDir) ) {
                        CSAppSettings.deleteDir(child, true);
                    }
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * Tasks that were never created are null and are skipped.
     */
    private void cancelAsyncTasks() {
        if (videosTask != null) {
            videosTask.cancel(true);
        }
        if (accountInfoTask != null) {
            accountInfoTask.cancel(true);
        }
        if(issuesTask != null) {
            issuesTask.cancel(true);
        }
        if(faqsTask != null) {
            faqsTask.cancel(true);
        }
    }
}
