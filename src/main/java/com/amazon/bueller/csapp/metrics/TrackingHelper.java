package com.amazon.bueller.csapp.metrics;

import android.app.Activity;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.Hashtable;

/**
 ** Tool to configure and report SiteCatalyst app and video tracking
 */
public class TrackingHelper {

    /**
     * Configure and initialize SiteCatalyst src id and server info used for tracking
     */
    public static void configureAppMeasurement(Activity activity) {
        //configure main AppMeasurement object
        ADMS_Measurement.sharedInstance(activity).configureMeasurement(CSAppSettings.getInstance().getAdmsRsid(), 
                CSAppSettings.getInstance().getAdmsServer());
        configureMediaMeasurement();
    }

    /**
     *
     * Configure the specific variables and eVar mapping for video tracking
     */
    private static void configureMediaMeasurement() {
        ADMS_MediaMeasurement mediaMeasure = ADMS_MediaMeasurement.sharedInstance();
        
        // configure media variable mapping to variables and events
        Hashtable<String, Object> contextDataMapping = new Hashtable<String, Object>();
        contextDataMapping.put("a.media.name", "eVar19,prop19");
        contextDataMapping.put("a.media.segment", "eVar20");
        contextDataMapping.put("a.contentType", "eVar21");
        contextDataMapping.put("a.media.timePlayed", "event8");
        contextDataMapping.put("a.media.view", "event9");
        contextDataMapping.put("a.media.segmentView", "event11");
        contextDataMapping.put("a.media.complete", "event10");
        
        // configure milestones mapping
        Hashtable<String, Object> milestoneMapping = new Hashtable<String, Object>();
        milestoneMapping.put("25", "event23");
        milestoneMapping.put("50", "event24");
        milestoneMapping.put("75", "event25");
        contextDataMapping.put("a.media.milestones", milestoneMapping);
        
        //apply the contextDataMapping to our media object
        mediaMeasure.contextDataMapping = contextDataMapping;
        
        // configure different milestone and segment tracking
        mediaMeasure.trackMilestones = "25,50,75";
        mediaMeasure.segmentByMilestones = true;
        mediaMeasure.segmentByOffsetMilestones = true;
        
        // register our tracking events
        mediaMeasure.track("event8,event9,event11,event10,event23,event24,event25");
    }
    
    /**
     * Opens media tracking for a video and starts playing it
     * 
     * @param videoURI
     * @param secondOffset
     * @param videoLen
     */
    public static void startVideo(String videoURI, double secondOffset, double videoLen) {
        Logger.i(TrackingHelper.class, "startVideo : " + videoURI + "," + secondOffset);
        ADMS_MediaMeasurement mediaMeasure = ADMS_MediaMeasurement.sharedInstance();
        
        //Start by opening the media tracking
        mediaMeasure.open(videoURI, videoLen, "AndroidVideoView");
        
        // now start playing the media
        playVideo(videoURI, secondOffset);
        
    }
    
    /**
     * Handle video play event that happens mid-playback
     * 
     * @param videoURI
     * @param secondOffset
     */
    public static void playVideo(String videoURI, double secondOffset) {
        Logger.i(TrackingHelper.class, "playVideo : " + videoURI + "," + secondOffset);
        ADMS_MediaMeasurement mediaMeasure = ADMS_MediaMeasurement.sharedInstance();

        mediaMeasure.play(videoURI, secondOffset);

    }

    /**
     * handle stop of the video playback, pause current analytics activity
     * 
     * @param videoURI
     * @param secondOffset
     */
    public static void stopVideo(String videoURI, double secondOffset) {
        Logger.i(TrackingHelper.class, "stopVideo : " + videoURI + "," + secondOffset);
        ADMS_MediaMeasurement mediaMeasure = ADMS_MediaMeasurement.sharedInstance();
        mediaMeasure.stop(videoURI, secondOffset);
    }

    /**
     * handle complete of video playback, stops tracking and closes the media session
     * 
     * @param videoURI
     * @param secondOffset
     */
    public static void endVideo(String videoURI, double secondOffset) {
        Logger.i(TrackingHelper.class, "endVideo : " + videoURI + "," + secondOffset);
        ADMS_MediaMeasurement mediaMeasure = ADMS_MediaMeasurement.sharedInstance();
        
        stopVideo(videoURI, secondOffset);
        mediaMeasure.close(videoURI);
    }


}
