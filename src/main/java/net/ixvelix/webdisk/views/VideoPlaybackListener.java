package net.ixvelix.webdisk.views;

/**
 * Listens for play/pause state changes
 */
public interface VideoPlaybackListener {

    /**
     * Invoked when media playback is paused
     */
    public void onPause();

    /**
     * Invoked when media is being played
     */
    public void onPlay();
}
