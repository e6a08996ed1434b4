/*
 * Timer task that sends the position fixed at construction to the browser's stream player when the
 * timer fires.
 */
package net.ixvelix.webdisk.Activities;

import java.util.TimerTask;

class PositionUpdateTask extends TimerTask {

    final MediaBrowser browser;
    final int position;

    PositionUpdateTask(MediaBrowser video, int pos) {
        super();
        browser = video;
        position = pos;
    }

    @Override
    public void run() {
        browser.streamPlayer.updatePosition(position);
    }
}
