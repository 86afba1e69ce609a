package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's app measurement: keeps and logs the report suite and the
 * tracking server it is configured with.
 */
public class ADMS_Measurement {

    private static final String TAG = "ADMS_Measurement";

    private static ADMS_Measurement sInstance;

    private String reportSuiteIDs;
    private String trackingServer;

    public static synchronized ADMS_Measurement sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        this.reportSuiteIDs = reportSuiteIDs;
        this.trackingServer = trackingServer;
        Log.i(TAG, "configureMeasurement rsid=" + reportSuiteIDs + " server=" + trackingServer);
    }
}
