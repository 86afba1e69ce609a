/*
 * Checks the app's metrics paths by the log lines they leave in Robolectric's ShadowLog. These are
 * MetricsHelper counters and timers, MetricsUtil's background recording, PerformanceHelper
 * timings, and TrackingHelper's analytics setup and video tracking. The logged and recorded
 * helpers count matching messages under a tag, so each assertion states how many times a record
 * was written.
 */
package com.amazon.bueller.csapp.metrics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;

import com.amazon.bueller.csapp.CSAppActivity;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.util.MetricsUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
    }

    /**
     * Counts rather than merely finds matches, so a metric written twice would show as 2.
     */
    private static long logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private static long recorded(String text) {
        return logged("AndroidMetricsFactoryImpl", text);
    }

    @Test
    public void metricsHelperCountsAndTimesByNameAndForgetsWhatItRecords() {
        MetricsHelper metrics = MetricsHelper.createHelperInstance(RuntimeEnvironment.getApplication());
        // Counts under one name add up, so 1 + 2 gives Called_Help=3.0 CT; the space in the name
        // becomes an underscore in the record.
        metrics.incrementMetric("Called Help");
        metrics.incrementMetric("Called Help", 2);
        metrics.startTiming("Watch time");
        // SystemClock.sleep moves Robolectric's clock, which is why the timer reads exactly
        // 1200.0.
        SystemClock.sleep(1200);
        metrics.stopTiming("Watch time");

        metrics.recordMetric("Called Help");
        assertEquals(1, recorded("Called_Help=3.0 CT"));
        // Recording clears a metric, so the second recordMetric and the second recordAllMetrics
        // write nothing and the counts stay at 1.
        metrics.recordMetric("Called Help");
        assertEquals(1, recorded("Called_Help="));
        metrics.recordAllMetrics();
        assertEquals(1, recorded("Watch_time=1200.0 TI"));
        metrics.recordAllMetrics();
        assertEquals(1, recorded("Watch_time="));

        // Choosing FAQ counts CALLED_FAQ, and the record is written by the time the activity is
        // destroyed.
        ActivityController<CSAppActivity> help = Robolectric.buildActivity(CSAppActivity.class).setup();
        TestServer.choose(help.get(), 1);
        help.pause().stop().destroy();
        assertEquals(1, recorded(MetricsConstant.CALLED_FAQ + "=1.0 CT"));
    }

    @Test
    public void metricsUtilRecordsInTheBackgroundAsTheAppAndNothingForNegativeTimes() throws Exception {
        MetricsUtil.init(RuntimeEnvironment.getApplication());
        // 250,000,000 ns is recorded as 250.0; a start time or duration of -1 is dropped, so
        // nothing named Never appears.
        MetricsUtil.recordDurationMetric("Player", "Buffering", 250_000_000L);
        MetricsUtil.recordCounterMetric("Player", "Stalls");
        MetricsUtil.recordTimerMetric("Player", "Startup", System.nanoTime());
        MetricsUtil.recordTimerMetric("Player", "Never", -1);
        MetricsUtil.recordDurationMetric("Player", "Never", -1);
        // Recording runs on another thread, so the test waits until the Startup timer is written
        // before checking the rest.
        TestServer.waitFor(() -> recorded("Startup=") == 1);
        assertEquals(1, recorded("record HIGH CSApp/Player Buffering=250.0 TI"));
        assertEquals(1, recorded("record HIGH CSApp/Player Stalls=1.0 CT"));
        assertEquals(0, recorded("Never"));
    }

    @Test
    public void performanceHelperLogsTimingsOnlyOnceInitialized() throws Exception {
        // Clearing the static helper returns PerformanceHelper to its uninitialized state, in
        // which start and stop log nothing.
        Field helper = PerformanceHelper.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        PerformanceHelper.start("TIME_TEST");
        PerformanceHelper.stop("TIME_TEST");
        assertEquals(0, logged("String", "TIME_TEST"));

        PerformanceHelper.initializeInstance(RuntimeEnvironment.getApplication());
        PerformanceHelper.start("TIME_TEST");
        PerformanceHelper.stop("TIME_TEST");
        // A second stop for the same name logs nothing, so one start gives exactly one Trapz line.
        PerformanceHelper.stop("TIME_TEST");
        assertEquals(1, logged("String", "Trapz TIME_TEST:"));
    }

    @Test
    public void trackingHelperConfiguresTheRealmsAnalyticsAndTracksAVideo() {
        // Settings and their endpoints are built before measurement is configured, which logs its
        // report suite and server once.
        TestServer.settings();
        TrackingHelper.configureAppMeasurement(Robolectric.buildActivity(Activity.class).get());
        assertEquals(1, logged("ADMS_Measurement", "rsid=acsus-prod server=metrics-collector.example"));

        TrackingHelper.startVideo("Intro", 0, 95);
        TrackingHelper.stopVideo("Intro", 30);
        TrackingHelper.playVideo("Intro", 30);
        TrackingHelper.endVideo("Intro", 95);
        // endVideo logs a stop at offset 95 and closes the media, so this later play is logged as
        // media that is not open.
        TrackingHelper.playVideo("Intro", 0);
        assertEquals(1, logged("ADMS_MediaMeasurement", "open Intro length=95.0"));
        assertEquals(1, logged("ADMS_MediaMeasurement", "stop Intro offset=30.0"));
        assertEquals(1, logged("ADMS_MediaMeasurement", "play Intro offset=30.0"));
        assertEquals(1, logged("ADMS_MediaMeasurement", "close Intro"));
        assertEquals(1, logged("ADMS_MediaMeasurement", "stop Intro offset=95.0"));
        assertEquals(1, logged("ADMS_MediaMeasurement", "play of media that is not open: Intro"));
    }
}
