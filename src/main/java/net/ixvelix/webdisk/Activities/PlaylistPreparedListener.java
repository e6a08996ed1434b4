/*
 * MediaPlayer prepared callback that starts playback as soon as preparation ends, acting on the
 * player it is given and not on activity state.
 */
package net.ixvelix.webdisk.Activities;

import android.media.MediaPlayer;

class PlaylistPreparedListener implements MediaPlayer.OnPreparedListener {

    final AudioPlaylistActivity activity;

    PlaylistPreparedListener(AudioPlaylistActivity playlist) {
        super();
        activity = playlist;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
