package net.ixvelix.webdisk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Custom video view implementation to help with playback state updates
 */
public class CustomVideoView extends VideoView {
    private VideoPlaybackListener playbackListener;

    public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoView(Context context) {
        super(context);
    }

    /**
     * Sets the playback state change listener
     *
     * @param listener
     *          the listener to set
     */
    public void setPlaybackListener(VideoPlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Pauses the media playback
     */
    @Override
    public void pause() {
        // The listener runs after the player has paused, so it sees the new state. With no
        // listener set, nothing is notified.
        super.pause();

        if(playbackListener != null)
            playbackListener.onPause();
    }

    /**
     * Starts media playback
     */
    @Override
    public void start() {
        // The listener runs after playback has started. With no listener set, nothing is notified.
        super.start();

        if(playbackListener != null)
            playbackListener.onPlay();
    }
}
