package com.amazon.bueller.csapp.ui.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.metrics.MetricsHelper;
import com.amazon.bueller.csapp.model.Faqs;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.util.CSAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
        // The Help screen makes the metrics helper before any FAQ is shown.
        MetricsHelper.createHelperInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Selecting and then idling the main looper lets the selection listener show the answer before
     * the caller looks.
     */
    private static void moveTo(FaqActivity activity, int position) {
        activity.getListView().setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean recorded(String metric) {
        // Matches a substring of any logged line, so a key can be checked without knowing the
        // recorded value.
        return ShadowLog.getLogsForTag("AndroidMetricsFactoryImpl").stream().anyMatch(log -> log.msg.contains(metric));
    }

    @Test
    public void listsQuestionsShowsTheAnswerMovedToAndRecordsItsReadingTime() {
        TestServer.settings();
        TestServer.load(RestUtils.FAQS_CONTENT_URI);
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertEquals("FAQ", activity.getTitle());
        assertEquals(4, activity.getPreferenceScreen().getPreferenceCount());
        assertEquals("Why is the picture blurry?", activity.getPreferenceScreen().getPreference(1).getTitle());

        moveTo(activity, 1);
        assertEquals("Check your network speed under Settings > Network; video quality follows it.",
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());

        // SystemClock.sleep advances Robolectric's clock, so 2500 ms count as reading time for
        // entry 1; moving away records it under the question, with spaces turned into underscores.
        SystemClock.sleep(2500);
        moveTo(activity, 3);
        assertTrue(recorded("Why_is_the_picture_blurry?="));
        assertEquals("Go to Settings > Device > Restart, or unplug it for 10 seconds.",
                ((TextView) activity.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void readingTimeIsRecordedOnlyWhenOverTwoSeconds() {
        MetricsHelper metrics = MetricsHelper.getHelperInstance();
        // Timing alone records nothing; recordFAQMetric logs the stopped time, and only when it is
        // over two seconds.
        metrics.startTiming("Quick question");
        SystemClock.sleep(1500);
        metrics.stopTiming("Quick question");
        metrics.recordFAQMetric("Quick question");
        assertFalse(recorded("Quick_question"));

        metrics.startTiming("Long question");
        // 2001 ms is just over the limit and is logged as 2001.0 with the TI suffix, while the
        // 1500 ms above left no log line.
        SystemClock.sleep(2001);
        metrics.stopTiming("Long question");
        metrics.recordFAQMetric("Long question");
        assertTrue(recorded("Long_question=2001.0 TI"));
    }

    @Test
    public void failedLoadOffersRetryWhoseLoadingEntryShowsTheTitleThenTheList() throws Exception {
        TestServer.settings();
        TestServer.failToLoad(RestUtils.FAQS_CONTENT_URI);
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertEquals("Retry", activity.getPreferenceScreen().getPreference(0).getTitle());
        assertEquals("We could not reach customer service. Please try again later.",
                ((TextView) activity.getFragmentManager().findFragmentById(R.id.detail_frame).getView()).getText().toString());

        // The gate holds back the server's answer until open is called, so the loading state can
        // be observed in between.
        TestServer.Gate gate = new TestServer.Gate();
        TestServer.pointAt(gate.url);
        TestServer.choose(activity, 0);
        // Choosing Retry replaces the list with a single Loading entry; selecting that entry shows
        // the loading text in the shimmer view.
        assertEquals("Loading…", activity.getPreferenceScreen().getPreference(0).getTitle());
        activity.getListView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Loading FAQ…", ((TextView) activity.findViewById(R.id.shimmerTextView)).getText().toString());

        gate.open();
        // The test polls until the four questions have replaced the Loading entry, since the
        // reload completes only after the gate opens.
        TestServer.waitFor(() -> activity.getPreferenceScreen().getPreferenceCount() == 4);
        assertEquals("How do I pair a new remote?", activity.getPreferenceScreen().getPreference(0).getTitle());
    }

    @Test
    public void offlineFaqsStandInOnlyWhenNothingIsCachedAndTheNetworkIsDown() {
        CSAppSettings settings = TestServer.settings();
        // While connected with nothing cached, getFAQ returns null; it falls back to bundled
        // questions only when disconnected.
        assertNull(settings.getFAQ());
        settings.setNetworkConnected(false);
        assertEquals("Connecting to Wi-Fi", settings.getFAQ().getQuestions()[0]);

        settings.setNetworkConnected(true);
        Faqs served = (Faqs) TestServer.load(RestUtils.FAQS_CONTENT_URI);
        settings.setNetworkConnected(false);
        assertSame(served, settings.getFAQ());
    }
}
