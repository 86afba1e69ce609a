package com.amazon.client.metrics;

/**
 * Stand-in for the device metrics client: a factory whose events are recorded nowhere.
 */
public class NullMetricsFactory implements MetricsFactory {

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
    }
}
