/*
 * Fans each metrics call out to every collector returned by the subclass's getCollectors, in array
 * order. getCollectors is invoked again on every call, so the set of sinks may differ from one
 * call to the next. Counter names given as varargs or as state-counter keys are checked against
 * the naming rules before any collector is called. The Integer-map counter method and the timer
 * methods forward without checks.
 */
package com.amazon.dcp.metrics;

import com.amazon.dcp.framework.Checks;
import com.amazon.dcp.framework.CollectionHelpers;

import java.util.Map;

public abstract class MultiSinkMetricsCollector implements MetricsCollector {

    /**
     * Supplies the sinks for a single call; nothing here caches the returned array.
     */
    protected abstract MetricsCollector[] getCollectors();

    @Override
    public void incrementMetricCounter(MetricIdentifier identifier, String... counterNames) {
        // Validate once before forwarding to any collector.
        validateExtraCounterNames(counterNames);

        for (MetricsCollector collector : getCollectors()) {
            collector.incrementMetricCounter(identifier, counterNames);
        }
    }

    /**
     * An empty array returns at once; otherwise every name must differ from "counter" and must
     * contain no ':', so "a:b" is rejected.
     */
    private void validateExtraCounterNames(String... counterNames) {
        if (counterNames.length == 0) return;

        for (String counterName : counterNames) {
            // The literal "counter" is the only name compared here, so other names such as
            // "Counter" pass this check.
            Checks.checkNotEquals("counter", counterName, IllegalArgumentException.class, "Illegal extra counter name: " + "counter");
            Checks.checkFalse(counterName.contains(":"), IllegalArgumentException.class, "Extra counter name may not contain a colon: " + counterName);
        }
    }

    @Override
    public void incrementMetricCounter(MetricIdentifier identifier, Map<String, Integer> counterNamesToValues) {
        // Integer-valued counter names are forwarded without the name checks applied by the other
        // two counter methods.
        for (MetricsCollector collector : getCollectors()) {
            collector.incrementMetricCounter(identifier, counterNamesToValues);
        }
    }

    @Override
    public void incrementStateMetricCounter(MetricIdentifier identifier, Map<String, String> counterNamesToValues) {
        // Validate once before forwarding to any collector.
        validateExtraCounterNames(CollectionHelpers.toArray(counterNamesToValues.keySet(), String.class));

        for (MetricsCollector collector : getCollectors()) {
            collector.incrementStateMetricCounter(identifier, counterNamesToValues);
        }
    }

    @Override
    public void recordMetricTimerEvent(MetricIdentifier identifier, String timerName, long duration) {
        for (MetricsCollector collector : getCollectors()) {
            collector.recordMetricTimerEvent(identifier, timerName, duration);
        }
    }

    @Override
    public void startDurableTimer(MetricIdentifier identifier, String timerName) {
        for (MetricsCollector collector : getCollectors()) {
            collector.startDurableTimer(identifier, timerName);
        }
    }

    @Override
    public long stopDurableTimer(MetricIdentifier identifier, String timerName) {
        for (MetricsCollector collector : getCollectors()) {
            collector.stopDurableTimer(identifier, timerName);
        }
        // Any durations returned by the sinks are discarded, and the result is always 0.
        return 0L;
    }

    @Override
    public long stopDurableTimer(MetricIdentifier identifier, String timerName, String... additionalTimerNames) {
        for (MetricsCollector collector : getCollectors()) {
            collector.stopDurableTimer(identifier, timerName, additionalTimerNames);
        }
        // As with the single-name overload, the sinks' results are ignored and 0 is returned.
        return 0L;
    }
}
