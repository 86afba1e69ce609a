/*
 * Extends the platform video view so that each start asks for audio focus before playback begins,
 * and each pause or stop gives the focus up after playback halts. An optional listener set through
 * setPlayPauseListener hears about starts and pauses, but stopPlayback does not notify it.
 */
package com.amazon.bueller.csapp.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.amazon.bueller.csapp.util.AudioFocusHelper;

/**
 * A VideoView that tells its PlayPauseListener when playback starts or pauses, and holds the
 * audio focus while it plays.
 */
public class CustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void notifyOnPause();

        void notifyOnPlay();
    }

    /**
     * May stay null, so start and pause check it before calling it.
     */
    private PlayPauseListener listener;

    private final AudioFocusHelper audioFocusHelper;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioFocusHelper = new AudioFocusHelper(context, this);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        audioFocusHelper.requestFocus();
        super.start();
        if (listener != null) {
            listener.notifyOnPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        audioFocusHelper.abandonFocus();
        if (listener != null) {
            listener.notifyOnPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        audioFocusHelper.abandonFocus();
    }
}
