/*
 * Runs the audio playlist under Robolectric: files are written to a WebDAV peer, the peer is
 * opened in the browser, and Play is picked from an audio row's long-press menu. The
 * AudioPlaylistActivity this starts is then driven through its options menu. Robolectric's
 * MediaPlayer shadow is given a duration for each stream URL, so preparing and reaching the end of
 * a track happen when the main looper is idled or advanced. A shadow subclass records the headers
 * passed to setDataSource, so the Authorization header sent with the stream can be checked.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import net.ixvelix.webdisk.Activities.AudioPlaylistActivity;
import net.ixvelix.webdisk.Activities.RemoteBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The audio playlist, started by Play on an audio row: play next and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaPlaylistTest.HeaderRecorder.class)
public class MediaPlaylistTest extends MediaSupport {

    /** Robolectric's MediaPlayer, also keeping the request headers it was given. */
    @Implements(MediaPlayer.class)
    public static class HeaderRecorder extends ShadowMediaPlayer {
        /**
         * Static so the test can read it without reaching the shadow instance; it holds the
         * headers of the most recent setDataSource call on any MediaPlayer, and each later call
         * overwrites it.
         */
        static Map<String, String> headers;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri, Map<String, String> requestHeaders) throws IOException {
            headers = requestHeaders;
            // Handing on to the plain shadow keeps its own handling, so the data source is still
            // set and later prepare and start calls behave as in ShadowMediaPlayer.
            super.setDataSource(context, uri, requestHeaders);
        }
    }

    @Test
    public void playNextWalksTheFilesFromThePressedOneAndStopStops() throws Exception {
        peer = new WebDavPeer();
        for (String name : new String[] {"a.mp3", "b.mp3", "c.txt", "d.mp3"}) {
            write(peer.file(name), name);
        }
        RemoteBrowser browser = openPeer();
        longPress(browser, "b.mp3", R.id.remotePlayResource);
        AudioPlaylistActivity playlist = start(browser, AudioPlaylistActivity.class).get();
        // Pressing b.mp3 queues b and d: a.mp3 comes before the pressed row and c.txt is not
        // audio, so the adapter holds 2 entries.
        assertEquals(2, playlist.getListView().getAdapter().getCount());
        String b = peer.url() + "b.mp3";
        String d = peer.url() + "d.mp3";
        // MediaInfo(1000, 0) gives each stream a 1000 ms duration and a 0 ms preparation delay, so
        // a track completes once the looper has advanced past one second.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), new MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(d), new MediaInfo(1000, 0));
        // The activity keeps its player in a private field named mediaPlayer, read by reflection
        // to reach its shadow; the later asserts all use this one shadow, so the same player must
        // serve every track.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(playlist, "mediaPlayer"));

        menu(playlist, R.id.playListPlay);
        // Idling the main looper runs the queued prepare and start before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(b), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        // The expected value is "Basic " plus Base64 of user:password with no line breaks, from
        // the credentials openPeer stored for the site.
        assertEquals("Basic " + Base64.encodeToString((WebDavPeer.USER + ":" + WebDavPeer.PASSWORD)
                .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), HeaderRecorder.headers.get("Authorization"));

        menu(playlist, R.id.playlistStop);
        // After Stop the next Play moves on to d.mp3 and does not replay b, so stopping keeps the
        // playlist position that was already advanced.
        assertEquals(State.STOPPED, player.getState());
        menu(playlist, R.id.playListPlay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(d), player.getDataSource());
        assertEquals(State.STARTED, player.getState());

        // the last file ends: the list is done; the next press starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // 1100 ms of looper time passes the 1000 ms registered for d.mp3, so the shadow reports
        // PLAYBACK_COMPLETED.
        assertEquals(State.PLAYBACK_COMPLETED, player.getState());
        menu(playlist, R.id.playListPlay);
        shadowOf(Looper.getMainLooper()).idle();
        // With d the last entry, the next Play goes back to the first entry, b.
        assertEquals(DataSource.toDataSource(b), player.getDataSource());
    }

    @Test
    public void leavingThePlaylistStopsThePlayer() throws Exception {
        peer = new WebDavPeer();
        write(peer.file("a.mp3"), "a.mp3");
        RemoteBrowser browser = openPeer();
        longPress(browser, "a.mp3", R.id.remotePlayResource);
        ActivityController<AudioPlaylistActivity> controller = start(browser, AudioPlaylistActivity.class);
        AudioPlaylistActivity playlist = controller.get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(peer.url() + "a.mp3"), new MediaInfo(1000, 0));
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(playlist, "mediaPlayer"));
        menu(playlist, R.id.playListPlay);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, player.getState());

        // Driving the lifecycle through pause, stop and destroy must release the player; END is
        // the state MediaPlayer enters after release().
        controller.pause().stop().destroy();
        assertEquals(State.END, player.getState());
    }
}
