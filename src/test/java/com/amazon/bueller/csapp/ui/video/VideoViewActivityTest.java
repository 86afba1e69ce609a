/*
 * Tests video playback in VideoViewActivity, started with the intent the tutorial list sends for
 * its first video. It drives the player through Robolectric's VideoView shadow and fires the
 * prepared and error callbacks by hand. Audio focus is checked through the AudioManager shadow,
 * media tracking through log lines under one tag, and the close metric through the metrics factory
 * tag.
 */
package com.amazon.bueller.csapp.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;

import com.amazon.bueller.csapp.CSAppActivity;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.util.AudioFocusHelper;
import com.amazon.bueller.csapp.util.CSAppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    /**
     * The intent TutorialActivity started for the first video, captured during setup and reused by
     * both tests.
     */
    private Intent chosen;

    /**
     * Opens Help, waits for the videos and chooses the first one.
     */
    @Before
    public void chooseTheFirstVideo() throws Exception {
        TestServer.setUp();
        // The main activity is built first, and the test waits until CSAppSettings holds the
        // videos, so the list is filled before TutorialActivity is built.
        Robolectric.buildActivity(CSAppActivity.class).setup();
        TestServer.waitFor(() -> CSAppSettings.getInstance().getVideos() != null);
        TutorialActivity videos = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        TestServer.choose(videos, 0);
        chosen = shadowOf(videos).getNextStartedActivity();
    }

    /**
     * The host's video view, which plays the video: Robolectric's shadow of it.
     */
    private static ShadowVideoView player(VideoViewActivity activity) {
        return shadowOf((android.widget.VideoView) activity.findViewById(R.id.videoView));
    }

    private static long timesTracked(String text) {
        // Counts log lines that begin with text, so a test can require an event to be tracked
        // exactly once.
        return ShadowLog.getLogsForTag("ADMS_MediaMeasurement").stream().filter(log -> log.msg.startsWith(text)).count();
    }

    private static boolean tracked(String text) {
        return timesTracked(text) > 0;
    }

    @Test
    public void chosenVideoPlaysPausesReachesTrackingAndMetricsAndBackCloses() {
        assertEquals("Welcome to your TV", chosen.getStringExtra("title"));
        // The length extra is 95, while the duration set on the player below is 95000 ms.
        assertEquals(95, chosen.getIntExtra("length", 0));
        ActivityController<VideoViewActivity> controller = Robolectric.buildActivity(VideoViewActivity.class, chosen).setup();
        VideoViewActivity activity = controller.get();
        CustomVideoView video = activity.findViewById(R.id.videoView);
        assertTrue(player(activity).getVideoURIString().endsWith("/media/welcome.mp4"));
        player(activity).setDuration(95000);
        // Playback starts only when the prepared callback fires, and the shadow never fires it by
        // itself.
        player(activity).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        ShadowAudioManager audio = shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        // Starting playback requests full audio focus with AudioFocusHelper as the listener;
        // pausing gives that focus up again.
        assertTrue(audio.getLastAudioFocusRequest().listener instanceof AudioFocusHelper);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertTrue(tracked("open Welcome to your TV length=95.0"));
        assertTrue(tracked("play Welcome to your TV"));

        video.pause();
        assertFalse(video.isPlaying());
        assertTrue(audio.getLastAbandonedAudioFocusListener() instanceof AudioFocusHelper);
        assertTrue(tracked("stop Welcome to your TV"));
        video.start();
        assertTrue(video.isPlaying());

        // Back stops playback and finishes the activity; the close event is tracked when the
        // controller pauses, and a count of one shows it is not logged twice.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(video.isPlaying());
        assertTrue(activity.isFinishing());
        controller.pause();
        assertEquals(1, timesTracked("close Welcome to your TV"));
        // The test never advances the clock, and the close metric is expected as 0.0 with the CT
        // suffix.
        activity.onDestroy();
        assertTrue(ShadowLog.getLogsForTag("AndroidMetricsFactoryImpl").stream()
                .anyMatch(log -> log.msg.contains("Welcome_to_your_TV=0.0 CT")));
    }

    @Test
    public void playerErrorShowsTheErrorDialogWhoseOkCloses() {
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, chosen).setup().get();
        // The error callback is fired by hand with a null player and the unknown-error code; the
        // activity must still show its error dialog.
        player(activity).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals("This video cannot be played right now.", shadowOf(dialog).getMessage());
        // Pressing OK and idling the looper lets the dismissal finish the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
