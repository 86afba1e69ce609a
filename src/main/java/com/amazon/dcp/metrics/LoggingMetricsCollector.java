/*
 * Implements the metrics collector interface by writing each call as one line to the Android log
 * at info level, storing and summing nothing. Every public method builds a text message from the
 * metric identifier and its counter or timer names and passes it to logMetric, which uses the tag
 * fixed at construction. Both map-based counter methods share one formatter.
 */
package com.amazon.dcp.metrics;

import android.util.Log;

import java.util.Map;

public class LoggingMetricsCollector implements MetricsCollector {

    /**
     * Tag for every message; it is assigned only in the constructor and is never null or empty.
     */
    private String mTag;

    public LoggingMetricsCollector(String loggingTag) {
        // A null or empty tag falls back to the fully qualified name of this class.
        if (loggingTag == null || loggingTag.isEmpty()) {
            mTag = LoggingMetricsCollector.class.getName();
        } else {
            mTag = loggingTag;
        }
    }

    @Override
    public void incrementMetricCounter(MetricIdentifier identifier, String... counterNames) {
        StringBuilder sb = new StringBuilder();
        sb.append("IncrementCounter: ").append(identifier.toString());
        // Each name is logged with an implicit increment of 1, so names a and b give
        // "IncrementCounter: <id>,a=1,b=1".
        for (String counterName : counterNames) {
            sb.append(',').append(counterName).append("=1");
        }
        logMetric(sb.toString());
    }

    @Override
    public void incrementMetricCounter(MetricIdentifier identifier, Map<String, Integer> counterNamesToValues) {
        incrementExtraCounters(identifier, counterNamesToValues);
    }

    @Override
    public void incrementStateMetricCounter(MetricIdentifier identifier, Map<String, String> counterNamesToValues) {
        incrementExtraCounters(identifier, counterNamesToValues);
    }

    @Override
    public void recordMetricTimerEvent(MetricIdentifier identifier, String timerName, long duration) {
        logMetric(String.format("RecordTiming: %s:%s=%d", identifier.toString(), timerName, duration));
    }

    @Override
    public void startDurableTimer(MetricIdentifier identifier, String timerName) {
        logMetric(String.format("StartDurableTimer: %s:%s", identifier.toString(), timerName));
    }

    @Override
    public long stopDurableTimer(MetricIdentifier identifier, String timerName) {
        logMetric(String.format("StopDurableTimer: %s:%s", identifier.toString(), timerName));
        // No start times are recorded, so there is no elapsed duration to report.
        return 0L;
    }

    @Override
    public long stopDurableTimer(MetricIdentifier identifier, String timerName, String... additionalTimerNames) {
        StringBuilder sb = new StringBuilder();
        sb.append("StopDurableTimer: ").append(identifier.toString());
        sb.append(':').append(timerName);
        for (String timer : additionalTimerNames) {
            sb.append(',').append(timer);
        }
        logMetric(sb.toString());
        return 0L;
    }

    /**
     * All messages pass through here, so a subclass can override it to send them elsewhere.
     */
    protected void logMetric(String logMessage) {
        Log.i(mTag, logMessage);
    }

    private void incrementExtraCounters(MetricIdentifier id, Map<String, ? extends Object> extraCounters) {
        StringBuilder sb = new StringBuilder();
        sb.append("IncrementCounter: ").append(id.toString());
        for (Map.Entry<String, ? extends Object> entry : extraCounters.entrySet()) {
            Object value = entry.getValue();
            // Only Integer and String values are written, in the map's iteration order; null and
            // any other type are skipped silently, so {a=3, b="on"} logs "IncrementCounter:
            // <id>,a=3,b=on".
            if (value instanceof Integer || value instanceof String) {
                sb.append(",").append(entry.getKey()).append("=").append(value.toString());
            }
        }
        logMetric(sb.toString());
    }
}
