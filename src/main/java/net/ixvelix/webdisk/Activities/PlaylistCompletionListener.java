/*
 * MediaPlayer completion callback that moves the audio playlist on by calling playNext each time
 * the current track finishes.
 */
package net.ixvelix.webdisk.Activities;

import android.media.MediaPlayer;

class PlaylistCompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlaylistActivity activity;

    PlaylistCompletionListener(AudioPlaylistActivity playlist) {
        super();
        activity = playlist;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.playNext();
    }
}
