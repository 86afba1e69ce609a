package com.amazon.client.metrics;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device metrics client: a metric event of a program and source that keeps
 * counters and timers by name. Timers are in milliseconds; a running timer adds the time between
 * startTimer and stopTimer.
 */
public class MetricEvent {

    private final String program;
    private final String source;
    private final Map<String, Double> counters = new LinkedHashMap<String, Double>();
    private final Map<String, Double> timers = new LinkedHashMap<String, Double>();
    private final Map<String, Long> runningTimers = new LinkedHashMap<String, Long>();

    public MetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    public String getProgram() {
        return program;
    }

    public String getSource() {
        return source;
    }

    /**
     * The names of the event's counters and timers.
     */
    public synchronized String getMetricEventType() {
        List<String> names = new ArrayList<String>(counters.keySet());
        names.addAll(timers.keySet());
        return String.join(",", names);
    }

    public synchronized void addCounter(String name, double value) {
        counters.put(name, value);
    }

    public synchronized void incrementCounter(String name, double value) {
        Double current = counters.get(name);
        counters.put(name, (current == null ? 0 : current) + value);
    }

    public synchronized void addTimer(String name, double milliseconds) {
        timers.put(name, milliseconds);
    }

    public synchronized void startTimer(String name) {
        runningTimers.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void stopTimer(String name) {
        Long start = runningTimers.remove(name);
        if (start != null) {
            Double current = timers.get(name);
            timers.put(name, (current == null ? 0 : current) + (SystemClock.elapsedRealtime() - start));
        }
    }

    public synchronized List<DataPoint> getAsDataPoints() {
        List<DataPoint> points = new ArrayList<DataPoint>();
        for (Map.Entry<String, Double> counter : counters.entrySet()) {
            points.add(new DataPoint(counter.getKey(), String.valueOf(counter.getValue()), DataPointType.CT));
        }
        for (Map.Entry<String, Double> timer : timers.entrySet()) {
            points.add(new DataPoint(timer.getKey(), String.valueOf(timer.getValue()), DataPointType.TI));
        }
        return points;
    }
}
