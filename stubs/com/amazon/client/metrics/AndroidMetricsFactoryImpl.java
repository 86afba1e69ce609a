package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device metrics client: the device's metrics factory. Recording an event logs
 * its program, source and data points under the tag "AndroidMetricsFactoryImpl".
 */
public class AndroidMetricsFactoryImpl implements MetricsFactory {

    private static final String TAG = "AndroidMetricsFactoryImpl";

    private static AndroidMetricsFactoryImpl sInstance;

    public static synchronized MetricsFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new MetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent event) {
        record(event, Priority.NORMAL);
    }

    @Override
    public void record(MetricEvent event, Priority priority) {
        StringBuilder line = new StringBuilder("record ").append(priority).append(' ')
                .append(event.getProgram()).append('/').append(event.getSource());
        for (DataPoint point : event.getAsDataPoints()) {
            line.append(' ').append(point.getName()).append('=').append(point.getValue())
                    .append(' ').append(point.getType());
        }
        Log.i(TAG, line.toString());
    }
}
