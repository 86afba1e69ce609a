/*
 * Static stopwatch keyed by metric name: start stores the current time, and stop logs the elapsed
 * milliseconds and drops the key. All methods synchronise on the class. Both do nothing until
 * initializeInstance has run.
 */
package com.amazon.bueller.csapp.metrics;

import android.content.Context;

import com.amazon.bueller.csapp.util.Logger;

import java.util.HashMap;

/**
 ** Tool to capture time based performance of an operation
 */
public class PerformanceHelper {

    private static PerformanceHelper helper;
    private static final HashMap<String, Long> times = new HashMap<String, Long>();

    private PerformanceHelper() {
    }

    /**
     * Always replaces the helper and clears all running timers; a second call or a null context is
     * only logged.
     */
    public static synchronized void initializeInstance(Context context) {
        if (null != helper) {
            Logger.i("createInstance", "Trying to create a second instance");
        } else if (null == context) {
            Logger.i("createInstance", "Trying to create an instance with a null context");
        }
        times.clear();
        helper = new PerformanceHelper();
    }

    public static synchronized void start(String metric) {
        if (null != helper) {
            // Starting an existing key again overwrites its start time.
            times.put(metric, System.currentTimeMillis());
        }
    }

    public static synchronized void stop(String metric) {
        // A stop with no start is ignored. Because the key is removed, a second stop is ignored
        // too. For example, a start at 1000 and a stop at 1450 logs 450.
        if (null != helper && times.containsKey(metric)) {
            final long timeDiff = System.currentTimeMillis()
                    - times.remove(metric);
            Logger.i("record", "Trapz " + metric + ":" + timeDiff);
        }
    }


}
