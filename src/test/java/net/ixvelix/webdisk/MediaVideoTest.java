/*
 * Checks MediaBrowser, the player opened by clicking a media row. A local file is handed to its
 * CustomVideoView by path. A file on the WebDAV peer is streamed by URI, with an Authorization
 * header when Basic auth is in use. The auth mode is read from the static WebDavClient.authType,
 * which the remote test sets by hand between openings to cover Basic, none and Digest. Private
 * fields of the video view are read by reflection to see the URI and headers it was given.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.MediaBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.views.CustomVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Audio and video in MediaBrowser, local and streamed from the server. */
@RunWith(RobolectricTestRunner.class)
public class MediaVideoTest extends MediaSupport {

    @Test
    public void localVideoPlaysFromItsPathAndHidesTheBarWhilePlaying() throws Exception {
        File dir = storageDir("videos");
        // The content is not real video: only the path given to the view is checked, and
        // preparation is set off by calling the prepared listener directly.
        File video = write(new File(dir, "clip.mp4"), "not really a video");
        LocalBrowser browser = openLocal(dir);
        click(browser, "clip.mp4");
        MediaBrowser player = start(browser, MediaBrowser.class).get();
        CustomVideoView view = player.findViewById(R.id.VideoView);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(video.getPath(), shadow.getVideoPath());

        // Firing onPrepared by hand starts playback, and the action bar is hidden while playing;
        // after a pause it must show again, which is awaited.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertFalse(player.getActionBar().isShowing());
        view.pause();
        waitFor(() -> player.getActionBar().isShowing());
    }

    @Test
    public void remoteAudioStreamsWithTheBasicAuthHeader() throws Exception {
        peer = new WebDavPeer();
        write(peer.file("song.mp3"), "id3");
        RemoteBrowser browser = openPeer();
        // Listing the peer in openPeer has left the client in Basic mode, which decides how the
        // stream is opened.
        assertEquals(WebDavClient.AUTH_BASIC, WebDavClient.authType);
        String basic = "Basic " + Base64.encodeToString(
                (WebDavPeer.USER + ":" + WebDavPeer.PASSWORD).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

        click(browser, "song.mp3");
        MediaBrowser player = start(browser, MediaBrowser.class).get();
        // no AirPlay device set: the menu offers nothing
        assertEquals(0, optionsMenu(player).size());
        CustomVideoView view = player.findViewById(R.id.VideoView);
        // mUri and mHeaders are the VideoView's private fields filled by setVideoURI(Uri, Map);
        // the URI is the plain file URL, and the credentials travel only in the header.
        assertEquals(Uri.parse(peer.url() + "song.mp3"), ReflectionHelpers.getField(view, "mUri"));
        Map<String, String> headers = ReflectionHelpers.getField(view, "mHeaders");
        assertEquals(basic, headers.get("Authorization"));

        // a server without authentication gets the plain URI
        WebDavClient.authType = WebDavClient.AUTH_NONE;
        // With AUTH_NONE the player is given the URI alone, as the shadow's recorded URI string
        // shows.
        click(browser, "song.mp3");
        view = start(browser, MediaBrowser.class).get().findViewById(R.id.VideoView);
        assertEquals(peer.url() + "song.mp3", shadowOf(view).getVideoURIString());

        // any other scheme cannot be streamed: the player says so and closes
        WebDavClient.authType = WebDavClient.AUTH_DIGEST;
        // With Digest the player shows the basic-auth-only message, and the negative button closes
        // the player.
        click(browser, "song.mp3");
        player = start(browser, MediaBrowser.class).get();
        assertEquals(player.getString(R.string.msg_video_stream_basic_auth_only),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(player::isFinishing);
    }
}
