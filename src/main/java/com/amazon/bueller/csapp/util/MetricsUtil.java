package com.amazon.bueller.csapp.util;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.Priority;

/**
 * Metrics helper class.
 * This class provides methods to record metrics.
 * Timer and counter metrics are recorded on a background thread.
 * Here is the metrics schema:
 * Program: App name
 * Source: Source name given by the caller
 * MetricEventType: Name that we write to metrics backend
 * Value: As time stamp or counter value based on metric type.
 */
public class MetricsUtil {

    private static final String APP_NAME = "CSApp";
    private static MetricsFactory mMetricsFactory = null;

    private static final long NANOS_PER_MILLI = 1000000;

    /**
     * Sets up the metrics factory if it is not set yet.
     * @param context
     */
    public static void init(Context context) {
        if (mMetricsFactory == null) {
            mMetricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
            Logger.d(MetricsUtil.class, "Initializing metrics factory");
        }
    }

    /**
     * Lets you manually set a metrics factory instance.
     * @param metricsFactory - Reference of the metrics factory object.
     */
    public static void set(MetricsFactory metricsFactory) {
        mMetricsFactory = metricsFactory;
    }

    /**
     * Creates a metric event using the app name as program, source as source.
     * @param source
     * @return
     */
    private static MetricEvent createMetric(String source) {
        return mMetricsFactory.createMetricEvent(APP_NAME, source);
    }

    /**
     * Records a metric with high priority.
     * @param metricEvent returned from createMetric.
     */
    private static void record(MetricEvent metricEvent) {
        mMetricsFactory.record(metricEvent, Priority.HIGH);
        Logger.d(MetricsUtil.class, "Recording metric: "
                + "Program =" + metricEvent.getProgram()
                + " Source = " + metricEvent.getSource()
                + " Metric name = " + metricEvent.getMetricEventType()
                );
    }

    /**
     * Record a timer metric with enclosed activity start time.
     * This calculates the elapsed time from start time and then record it.
     * @param sourceName Name put into metric's source field
     * @param metricName Name put into metric's metricEventType
     * @param startTimeInNano activity start time in nano seconds. Must not be negative.
     */
    public static void recordTimerMetric(String sourceName, String metricName, long startTimeInNano) {
        Logger.d(MetricsUtil.class, "Recording Timer metric : " + sourceName + ":" + metricName);
        if (startTimeInNano < 0)
            return ;
        // calculate duration
        Long duration = System.nanoTime() - startTimeInNano;
        recordDurationMetric(sourceName, metricName, duration);
    }

    /**
     * Record a duration metric.
     * @param sourceName Name put into metric's source field
     * @param metricName Name put into metric's metricEventType
     * @param durationInNano duration value in Nano second. Must not be negative
     */
    public static void recordDurationMetric(String sourceName, String metricName, long durationInNano) {
        Logger.d(MetricsUtil.class, "Recording Duration metric : " + sourceName + ":" + metricName);
        if (durationInNano < 0)
            return ;

        // Record on a background thread; the duration is passed in milliseconds.
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                String sourceName = (String)params[0];
                String metricName = (String)params[1];
                long durationInMillis = (long)params[2];
                MetricEvent me = createMetric(sourceName);
                me.addTimer(metricName, durationInMillis);
                record(me);
                return null;
            }
        }.execute(sourceName, metricName, (durationInNano / NANOS_PER_MILLI));
    }

    /**
     * Creates a metric event using the app name as program, source as source.
     * Creates a counter with given metricName and value.
     * @param sourceName
     * @param metricName used as metricEventType
     */
    public static void recordCounterMetric(String sourceName, String metricName, int count) {
        new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                String sourceName = (String)params[0];
                String metricName = (String)params[1];
                int count = (int)params[2];
                MetricEvent me = createMetric(sourceName);
                me.addCounter(metricName, count);
                record(me);
                return null;
            }
        }.execute(sourceName, metricName, count);
    }

    /**
     * Creates a metric event using the app name as program, source as source.
     * Creates a counter with given metricName and value 1
     * @param sourceName
     * @param metricName used as metricEventType
     */
    public static void recordCounterMetric(String sourceName, String metricName) {
        recordCounterMetric(sourceName, metricName, 1);
    }

};
