/*
 * Plays one video named by the launching intent's extras and reports playback events to tracking,
 * metrics and performance helpers. onCreate reads the title, URL and length, registers this
 * activity for the view's prepared, error, completion and play/pause callbacks, reports a start at
 * position 0 and begins playback. Pause and play notifications report the current position in
 * whole seconds, with pauses also adding a percentage metric. Completion, the back or D-pad left
 * key, pausing the activity and dismissing the error dialog each report an end and finish the
 * activity, and onDestroy records a metric under the title.
 */
package com.amazon.bueller.csapp.ui.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.MediaController;

import com.amazon.bueller.csapp.CSAppApplication;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.MetricsHelper;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.metrics.TrackingHelper;
import com.amazon.bueller.csapp.util.Logger;

public class VideoViewActivity extends Activity implements 
		MediaPlayer.OnCompletionListener, CustomVideoView.PlayPauseListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	private CustomVideoView videoView;
    
	private String videoTitle;
	private String videoUrl;
	/**
	 * Reported as the end position when playback runs to completion, instead of a measured
	 * position.
	 */
	private int videoLength;
	
	private MetricsHelper metricsHelper;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		
		metricsHelper = MetricsHelper.getHelperInstance();

		// Expects extras "title", "url" and "length"; getInt yields 0 when "length" is absent.
		final Bundle data = getIntent().getExtras();
		videoTitle = data.getString("title");
		videoUrl = data.getString("url");
		videoLength = data.getInt("length");
		
		videoView = (CustomVideoView)findViewById(R.id.videoView);
		videoView.setPlayPauseListener(this);
		// Listeners are attached before start() so that prepare, error and completion callbacks
		// reach this activity.
		videoView.setVideoURI(Uri.parse(videoUrl));
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(this);
		videoView.requestFocus();
		
		// The start is reported at position 0.0 before playback has actually begun.
		TrackingHelper.startVideo(videoTitle, 0.0, videoLength);
  
        videoView.start();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.video_view, menu);
		return true;
	}

	@Override
	public void onCompletion(final MediaPlayer mp) {
		TrackingHelper.endVideo(videoTitle, videoLength);
		finish();
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        boolean ret = false;

        switch (keyCode) {
            // Back has no statements of its own and falls through, so back and D-pad left share
            // one stop path.
            case KeyEvent.KEYCODE_BACK:

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // getCurrentPosition is in milliseconds; integer division truncates to whole
                // seconds, e.g. 65432 reports 65.
                TrackingHelper.endVideo(videoTitle, videoView.getCurrentPosition() / 1000);
                videoView.stopPlayback();
                finish();
                // Set Event as being tracked.
                event.startTracking();
                // ret stays false for these two keys, so only other keys return the superclass
                // result.
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }
	
	 @Override
	public void onDestroy() {
         super.onDestroy();
         metricsHelper.recordMetric(videoTitle);
	 }

	@Override
	protected void onPause() {
		super.onPause();
		// A finishing activity has already tracked the end of its video.
		if (!isFinishing()) {
			TrackingHelper.endVideo(videoTitle, videoView.getCurrentPosition() / 1000);
		}
		// Every pause stops playback and finishes, so the video is never resumed after the
		// activity leaves the foreground.
		videoView.stopPlayback();
		finish();
	}

	@Override
	protected void onResume() {
		// The shared static reference is set before super.onResume runs.
		CSAppApplication.currentActivity = this;
		super.onResume();
	} 
	
	
    @Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        // Returning true marks the error as handled, so the media player does not also call
        // onCompletion.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        
        alertDialogBuilder.setTitle(R.string.title_error_dialog);
        alertDialogBuilder.
            setMessage(R.string.error_video).
            setPositiveButton(android.R.string.ok,
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(final DialogInterface dialog, final int id) {
                      final int currPos;
                      // After an error the position read may throw; any Exception reports 0 and
                      // finishes, and any other Throwable does the same and is rethrown.
                      try {
                          currPos = videoView.getCurrentPosition();
                      } catch (Exception e) {
                          TrackingHelper.endVideo(videoTitle, 0);
                          finish();
                          return;
                      } catch (Throwable e) {
                          TrackingHelper.endVideo(videoTitle, 0);
                          finish();
                          throw e;
                      }
                      // Emit stop event.
                      TrackingHelper.endVideo(videoTitle,  currPos / 1000);
                      finish();
                  }
              });
          AlertDialog alertDialog = alertDialogBuilder.create();

          alertDialog.show();
        return true;
    }

	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Fires once the media is ready, ending the launch timing kept under this key.
		PerformanceHelper.stop("TIME_LAUNCH_HELP_VIDEOS");
	}

    @Override
    public void notifyOnPause() {
        final int currPos = videoView.getCurrentPosition();
        TrackingHelper.stopVideo(videoTitle, currPos / 1000);
        // Position as a share of duration, e.g. 30000 of 120000 ms gives 25.
        final int percentage = currPos * 100 / videoView.getDuration();
        Logger.i(VideoViewActivity.this, "Pause video at pos : " + currPos);
        metricsHelper.incrementMetric(videoTitle, percentage);
    }

    @Override
    public void notifyOnPlay() {
        final int currPos = videoView.getCurrentPosition();
        // Resuming reports the position only and leaves the metrics unchanged.
        TrackingHelper.playVideo(videoTitle, currPos / 1000);
        Logger.i(VideoViewActivity.this, "Resume playing video at pos : "
                + currPos);

    }
}
