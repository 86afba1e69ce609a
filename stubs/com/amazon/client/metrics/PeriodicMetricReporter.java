package com.amazon.client.metrics;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device metrics client: records the events it tracks once a period.
 */
public interface PeriodicMetricReporter {

    MetricEvent createTrackedMetricEvent(String program, String source);

    void startRecordingPeriodically(long period, TimeUnit unit);

    void shutdown();
}
