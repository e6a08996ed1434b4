/*
 * Prepared callback that starts the MediaBrowser's video view once the media player is ready, and
 * ignores the player passed in.
 */
package net.ixvelix.webdisk.Activities;

import android.media.MediaPlayer;

class StartOnPreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaBrowser browser;

    StartOnPreparedListener(MediaBrowser player) {
        super();
        browser = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        browser.videoView.start();
    }
}
