/*
 * Every call here only logs it, and open, play, stop and close keep each media's offset in memory;
 * the Adobe SDK's class sends these calls to its tracking servers instead.
 */
package com.adobe.adms.mediameasurement;

import android.util.Log;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's media measurement: keeps the configuration and the offset of
 * each open media, and logs each call under the tag "ADMS_MediaMeasurement".
 */
public class ADMS_MediaMeasurement {

    private static final String TAG = "ADMS_MediaMeasurement";

    private static ADMS_MediaMeasurement sInstance;

    public Hashtable<String, Object> contextDataMapping;
    public String trackMilestones;
    public boolean segmentByMilestones;
    public boolean segmentByOffsetMilestones;

    private String trackEvents;
    private final Map<String, Double> openMedia = new HashMap<String, Double>();

    public static synchronized ADMS_MediaMeasurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_MediaMeasurement();
        }
        return sInstance;
    }

    public void track(String events) {
        trackEvents = events;
        Log.i(TAG, "track " + events);
    }

    public synchronized void open(String name, double length, String playerName) {
        openMedia.put(name, 0.0);
        Log.i(TAG, "open " + name + " length=" + length + " player=" + playerName);
    }

    public void play(String name, double offset) {
        moveTo("play", name, offset);
    }

    public void stop(String name, double offset) {
        moveTo("stop", name, offset);
    }

    private synchronized void moveTo(String call, String name, double offset) {
        if (openMedia.containsKey(name)) {
            openMedia.put(name, offset);
            Log.i(TAG, call + " " + name + " offset=" + offset);
        } else {
            Log.w(TAG, call + " of media that is not open: " + name);
        }
    }

    public synchronized void close(String name) {
        openMedia.remove(name);
        Log.i(TAG, "close " + name);
    }
}
