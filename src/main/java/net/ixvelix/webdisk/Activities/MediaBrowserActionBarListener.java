/*
 * Playback listener that hides the MediaBrowser action bar when a video starts playing and shows
 * it again on pause.
 */
package net.ixvelix.webdisk.Activities;

import net.ixvelix.webdisk.views.VideoPlaybackListener;

class MediaBrowserActionBarListener implements VideoPlaybackListener {
    final MediaBrowser browser;
    
    MediaBrowserActionBarListener(MediaBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onPlay() {
        browser.getActionBar().hide();
    }
    
    @Override
    public void onPause() {
        browser.getActionBar().show();
    }
}
