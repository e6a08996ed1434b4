/*
 * Playback callbacks that keep the MediaBrowser's playing and paused flags, its duration and its
 * position in step with the stream, and keep its media controller on screen.
 */
package net.ixvelix.webdisk.Activities;

import android.os.Build;

import net.ixvelix.webdisk.utils.playback.PlaybackProgressListener;

class MediaPlaybackListener implements PlaybackProgressListener {

    final MediaBrowser browser;

    MediaPlaybackListener(MediaBrowser video) {
        super();
        browser = video;
    }

    @Override
    public void onPreparing() {
        browser.playing = true;
        browser.paused = false;
        browser.mediaController.show();
        // invalidateOptionsMenu exists only from API level 11, so older devices skip the menu
        // refresh.
        if(Build.VERSION.SDK_INT >= 11) {
            browser.invalidateOptionsMenu();
        }
    }

    @Override
    public void onProgress(Double duration, Double position) {
        // Seconds are rounded before being scaled, so 12.6 s becomes 13000 ms. A null position or
        // duration throws when it is unboxed.
        int pos = (int)Math.round(position) * 1000;
        browser.duration = (int)Math.round(duration) * 1000;
        if(pos == browser.currentPosition) {
            browser.pendingPosition++;
        } else {
            browser.pendingPosition = 0;
        }
        browser.currentPosition = pos;
        // Playback counts as stalled once the same position repeats four times. Five reports of
        // 13000 ms in a row raise pendingPosition to 4 and clear playing.
        if(browser.pendingPosition > 3) {
            browser.playing = false;
        } else {
            browser.playing = true;
        }
        // The controller is shown again only if it is already visible, so progress updates never
        // make a hidden controller appear.
        if(browser.mediaController.isShowing()) {
            browser.mediaController.show();
        }
    }

    @Override
    public void onStop() {
        browser.playing = false;
        browser.paused = false;
    }

    @Override
    public void onSeekStart() {
        browser.playing = false;
        browser.paused = true;
        browser.mediaController.show();
    }

    @Override
    public void onSeekEnd() {
        browser.paused = false;
        browser.playing = true;
        browser.mediaController.show();
    }
}
