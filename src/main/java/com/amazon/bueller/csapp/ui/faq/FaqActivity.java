/*
 * Builds the FAQ list from the FAQ data cached in CSAppSettings. When the device is offline and
 * nothing is cached, it falls back to a fail-safe set; when there is still no usable data, it
 * shows a failed or loading state. Selecting an entry puts its answer in the details text view. It
 * also closes and records the metrics timing for the previous label, then starts timing the new
 * title. prevPref carries that label between selections, and taskRetry re-requests the FAQ content
 * with this activity as the task callback.
 */
package com.amazon.bueller.csapp.ui.faq;

import android.os.AsyncTask;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.amazon.bueller.csapp.CSAppApplication;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.MetricsHelper;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.Faq;
import com.amazon.bueller.csapp.model.Faqs;
import com.amazon.bueller.csapp.rest.RestAsyncTask;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.concurrent.Executor;

public class FaqActivity extends TaskCallbackDPSActivity {
    private MetricsHelper metricsHelper;
    /**
     * Label whose timing is stopped and recorded on the next selection. It starts as the first FAQ
     * question, or as the retry or cancel-loading text when no list was built.
     */
    private String prevPref;

    @Override
    protected void initPreferences() {
        metricsHelper = MetricsHelper.getHelperInstance();

        Faqs faqs = CSAppSettings.getInstance().getFAQ();
        // The fail-safe set is used only when both conditions hold. An online device with no
        // cached FAQs goes to the loading or failed branch instead.
        if(!CSAppSettings.getInstance().isNetworkConnected() && faqs == null) {
            // Fall back to the fail-safe FAQs when offline
            faqs = CSAppSettings.getInstance().getFailSafeFAQ();
        }
        // Missing data and data that fails isValid are treated the same and end in the else
        // branch.
        if (faqs != null && faqs.isValid()) {
            int pos = 0;
            for (Faq faq : faqs.getFaqs()) {
                FaqPreference pref = new FaqPreference(this, faq.getQuestion(), faq.getAnswer());
                Logger.d(this, "Adding Faq : " + faq.getQuestion());
                addPreference(pref);

                // pos only flags the first iteration. With three FAQs, prevPref ends as the first
                // question, so the first selection closes timing under that title.
                if(pos == 0) {
                    prevPref = pref.getTitle().toString();
                    pos++;
                }
            }

            // This timer is stopped only when the list was actually populated.
            PerformanceHelper.stop("TIME_LAUNCH_FAQ");
        } else {
            // A recorded fetch failure takes precedence over showing the loading state.
            if(CSAppSettings.getInstance().isFailedFetchingFAQs()) {
                initFailedToFetchData();
                prevPref = getResources().getString(R.string.retry);
            }
            else {
                initFetchingData();
                prevPref = getResources().getString(R.string.cancelLoading);
            }
        }
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_faq;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_faq;
    }

    @Override
    protected int getDetailsPaneLayout() {
        return R.layout.details_text_view;
    }


    @Override
    protected boolean handlePreferenceClick(Preference preference) {
        // nothing to do -- the answer will go into the details pane, and it's never popped out.
        return false;
    }

    @Override
    protected void handlePreferenceSelected(Preference preference) {
        if (preference instanceof FaqPreference) {
            PerformanceHelper.start("TIME_LAUNCH_FAQ_TOPIC");
            // The previous label is stopped and recorded before the new one starts. Reversing the
            // order would close the timing just started for the current title.
            metricsHelper.stopTiming(prevPref);
            metricsHelper.recordFAQMetric(prevPref);
            String currentPref = preference.getTitle().toString();
            metricsHelper.startTiming(currentPref);
            prevPref = currentPref;
            FaqPreference faq = (FaqPreference) preference;
            // The text view is looked up in the pane inflated from details_text_view, so that
            // layout must contain R.id.textView.
            TextView view = (TextView) findViewById(R.id.textView);
            view.setText(faq.getAnswer());
            view.setVisibility(View.VISIBLE);
            PerformanceHelper.stop("TIME_LAUNCH_FAQ_TOPIC");
        }
    }

    @Override
    protected void taskRetry() {
        // Running on the shared thread pool lets the fetch proceed alongside other AsyncTasks
        // rather than on the default serial executor.
        Executor executor  = AsyncTask.THREAD_POOL_EXECUTOR;
        RestAsyncTask asyncTask = RestAsyncTask.newInstance(RestUtils.FAQS_CONTENT_URI, this);
        asyncTask.executeOnExecutor(executor, new String[0]);
    }

    @Override
    protected void onResume() {
        // The static current-activity reference is set before the superclass resume runs.
        CSAppApplication.currentActivity = this;
        super.onResume();
    }
}
