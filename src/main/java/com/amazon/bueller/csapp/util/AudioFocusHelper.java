package com.amazon.bueller.csapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.widget.VideoView;

/**
 * Utility class to manage audio focus for our audio/video player.
 * This class wraps complexities of audio focus.
 *
 *
 */
public class AudioFocusHelper implements
		AudioManager.OnAudioFocusChangeListener {

	private AudioManager mAudioManager;
	private VideoView mVideoView;

    /* constructor, gets VideoView Instance */
	public AudioFocusHelper(Context ctx, VideoView videoView) {

		mAudioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		mVideoView = videoView;

	}

    /* Request audio focus. */
	public boolean requestFocus() {

		boolean audioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
						AudioManager.AUDIOFOCUS_GAIN);

        Logger.i(this, "Requesting audio focus,  result:" + audioFocus);

        // A refused request is only logged; the caller still gets false and playback may go on
        // without focus.
        if (!audioFocus) {
            Logger.w(this, "Could not grab audio focus, still trying to play the video");
        }

		return audioFocus;
    }

    /* Called when we no longer need to play the video. */
    public boolean abandonFocus() {

        // Must pass the same listener that requestFocus registered, so that this instance's
        // request is the one released.
        boolean audioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager
                .abandonAudioFocus(this);
        Logger.i(this, "Abandoning audio focus,  result:" + audioFocus);
        return audioFocus;
    }

	/* Called when the audio state has changed  */
	@Override
	public void onAudioFocusChange(int focusChange) {
		Logger.i(this, "onAudioFocusChange - Change detected : " + focusChange );
        // Only permanent loss pauses; transient loss, ducking and regained focus are ignored, and
        // playback is never resumed here.
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS){
            if(mVideoView != null && mVideoView.isPlaying()) {
                Logger.i(this, "audioFocus Loss, pausing the video");
                mVideoView.pause();
            }
        }

	}
}
