package com.amazon.client.metrics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the device metrics client: records each tracked event through the factory once
 * a period, on a background thread, until shutdown.
 */
public class PeriodicMetricReporterImpl implements PeriodicMetricReporter {

    private final MetricsFactory factory;
    private final List<MetricEvent> trackedEvents = new ArrayList<MetricEvent>();
    private ScheduledExecutorService scheduler;

    public PeriodicMetricReporterImpl(MetricsFactory factory, String program, String source) {
        this.factory = factory;
    }

    @Override
    public synchronized MetricEvent createTrackedMetricEvent(String program, String source) {
        MetricEvent event = factory.createMetricEvent(program, source);
        trackedEvents.add(event);
        return event;
    }

    @Override
    public synchronized void startRecordingPeriodically(long period, TimeUnit unit) {
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "PeriodicMetricReporter");
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(this::recordTrackedEvents, period, period, unit);
    }

    private synchronized void recordTrackedEvents() {
        for (MetricEvent event : trackedEvents) {
            factory.record(event);
        }
    }

    @Override
    public synchronized void shutdown() {
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }
}
