/*
 * Process-wide singleton that keeps one metric event per name and reports it through a metrics
 * factory. When the helper is built, it starts a periodic reporter that runs every hour. Names are
 * normalised by replacing spaces with underscores before they are used as keys. Counters and
 * timers go into tracked events created on demand. The record methods send those events to the
 * factory and then remove them from the table. A null context at creation gives a
 * NullMetricsFactory in place of the Android factory.
 */
package com.amazon.bueller.csapp.metrics;

import android.content.Context;

import com.amazon.bueller.csapp.util.Logger;
import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.client.metrics.NullMetricsFactory;
import com.amazon.client.metrics.PeriodicMetricReporter;
import com.amazon.client.metrics.PeriodicMetricReporterImpl;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MetricsHelper {
    /**
     * volatile so the double-checked lock in createHelperInstance publishes a fully built
     * instance.
     */
    private volatile static MetricsHelper helper;

    private static Object lock = new Object();

    private PeriodicMetricReporter metricReporter;

    private MetricsFactory metricsFactory;

    private static final String SOURCE_NAME = "CSAppMetrics";

    private static final String PROGRAM_NAME = "CSApp";

    private static final int REPORT_PERIOD = 1;
    private static final TimeUnit TIME_UNIT = TimeUnit.HOURS;

    /**
     * Key is the normalised name, and each event holds a counter or timer under that same name.
     */
    private HashMap<String,MetricEvent> metricTable;

    /**
     * Starts hourly periodic reporting as soon as the helper exists; finish shuts it down.
     */
    private MetricsHelper(MetricsFactory metricsFactory) {
        Logger.d(this, "Creating an instance of MetricsHelper.");
        metricTable = new HashMap<String, MetricEvent>();
        this.metricsFactory = metricsFactory;
        metricReporter = new PeriodicMetricReporterImpl(metricsFactory, PROGRAM_NAME, SOURCE_NAME);
        metricReporter.startRecordingPeriodically(REPORT_PERIOD, TIME_UNIT);
    }

    /**
     * Returns null until createHelperInstance has run.
     */
    public static MetricsHelper getHelperInstance() {
        return helper;
    }
    /**
     * Creates the shared instance on the first call; later calls return it.
     * @param context
     * @return
     */
    public static MetricsHelper createHelperInstance(Context context) {
        // Double-checked locking: the unlocked read avoids taking the lock once the instance
        // exists.
        MetricsHelper res = helper;
        if (res == null) {
            synchronized (lock) {
                if (helper == null) {
                    if (context == null) {
                        helper =  new MetricsHelper(new NullMetricsFactory());
                    }
                    else {
                        helper =  new MetricsHelper(AndroidMetricsFactoryImpl
                                .getInstance(context));
                    }
                }
            }
        }
        return helper;
    }

    /**
     * Create a new MetricEvent, should be used to remove any retained event
     * and create a new one.
     * @param name
     * @return
     */
    public MetricEvent createMetric(String name) {
        // Always makes a new event, replacing any event already stored under this name.
        name = removeSpaces(name);
        Logger.d(this, "Creating a metric name " + name);
        MetricEvent event = metricReporter.createTrackedMetricEvent(
                PROGRAM_NAME, SOURCE_NAME);
        metricTable.put(name, event);
        return event;
    }

    public void incrementMetric(String name) {
        name = removeSpaces(name);
        incrementMetric(name, 1);
    }

    public void incrementMetric(String name, int count) {
        name = removeSpaces(name);
        MetricEvent event = createIfNotExist(name);
        Logger.d(this, "Incrementing metric name " + name);
        // The counter inside the event has the same name as its table key.
        event.incrementCounter(name, count);
    }

    public void incrementAndRecord(String name) {
        name = removeSpaces(name);
        incrementAndRecord(name, 1);
    }

    public void incrementAndRecord(String name, int count) {
        name = removeSpaces(name);
        MetricEvent event = createIfNotExist(name);
        Logger.d(this, "Incrementing metric name " + name);
        event.incrementCounter(name, count);
        // Sends the event and removes it at once, so the next increment starts a fresh event.
        recordMetric(name);
    }

    public void startTiming(String name) {
        name = removeSpaces(name);
        Logger.d(this, "Start timer for metric name " + name);
        MetricEvent event = createIfNotExist(name);
        event.startTimer(name);
    }

    public void stopTiming(String name) {
        name = removeSpaces(name);
        // A stop with no matching start is ignored.
        if (metricExists(name))  {
            Logger.d(this, "Stop timer for metric name " + name);
            MetricEvent event = metricTable.get(name);
            event.stopTimer(name);
        }
    }

    private boolean metricExists(String name) {
        name = removeSpaces(name);
        return metricTable.containsKey(name);
    }

    private MetricEvent createIfNotExist(String name) {
        name = removeSpaces(name);
        MetricEvent event = metricTable.get(name);
        if (event == null) {
            // Rechecks under the lock so two threads cannot both create an event for the same
            // name.
            synchronized(metricTable) {
                event = metricTable.get(name);
                if (event == null) {
                    event = createMetric(name);
                }
            }
        }
        return event;
    }

    public void recordAllMetrics() {

        Logger.d(this, "Recording metrics count " + metricTable.size());

        for( String key  : metricTable.keySet() ){
            metricsFactory.record(metricTable.get(key));
        }
        // Emptied after recording, so later calls start new events.
        metricTable.clear();
    }

    public void recordMetric(String name) {
        name = removeSpaces(name);
        if (metricExists(name))  {
            Logger.d(this, "Recording metrics name " + name);
            // remove both returns the event to record and drops it from the table.
            metricsFactory.record(metricTable.remove(name));
        }
    }

    /**
     * Records the event only when it holds a TI data point whose value is above 2000. For example,
     * a value of 2500 is recorded and removed, while 1500 leaves the event in the table.
     */
    public void recordFAQMetric(String name) {
        name = removeSpaces(name);
        if (metricExists(name)) {
            MetricEvent event = metricTable.get(name);
            Logger.d(this, "Recording faq metrics name " + name);
            List<DataPoint> metrics = event.getAsDataPoints();
            for (DataPoint metric : metrics) {
                if ((metric.getType().toString()).equals(DataPointType.TI
                        .toString())) {
                    double dataPointValue = Double.parseDouble(metric
                            .getValue());
                    if (dataPointValue > 2000) {
                        // This faq answer should be recorded
                        metricsFactory.record(metricTable.remove(name));
                    }
                }
            }
        }
    }

    public void finish() {
        Logger.d(this, "Shutting down the prediodic metric reporter.");
        // Stops periodic reporting; events still in the table are not recorded by this call.
        metricReporter.shutdown();
    }

    public void printMetric(String name) {
        name = removeSpaces(name);
        if (metricExists(name)) {
            Logger.i(this, "Printing metrics name " + name);
            MetricEvent event = metricTable.get(name);
            List<DataPoint> metrics = event.getAsDataPoints();
            for (DataPoint metric : metrics) {
                Logger.i(this, " Name " + metric.getName() + " Value " + metric.getValue() + " Type " + metric.getType());
            }
        }
    }

    /**
     * Turns "Called FAQ" into "Called_FAQ"; a null name is returned unchanged.
     */
    public String removeSpaces(String name) {
        if (name != null) {
            name = name.replaceAll(" ", "_");
        }
        return name;
    }
}
