package com.amazon.client.metrics;

/**
 * Stand-in for the device metrics client: creates metric events and records them.
 */
public interface MetricsFactory {

    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);

    void record(MetricEvent event, Priority priority);
}
