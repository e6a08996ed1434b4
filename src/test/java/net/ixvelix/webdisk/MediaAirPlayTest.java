/*
 * Checks that a video opened from a WebDAV peer can be sent to an AirPlay receiver, controlled
 * there and brought back to the local view. playerWithDevice starts an HTTP server on a free local
 * port that stands in for the receiver and records every request in the shared requests list. It
 * then points AppSettings at that server, serves the video from a WebDavPeer and opens it in
 * MediaBrowser at 30 s of 120 s. Each test drives the menu or the player and then waits on the
 * request log. Set playStatus and video before calling playerWithDevice.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ixvelix.webdisk.Activities.MediaBrowser;
import net.ixvelix.webdisk.Activities.RemoteBrowser;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.views.CustomVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The video goes to the AirPlay device set in the settings and comes back. A small HTTP
 * receiver on 127.0.0.1 stands in for the device: it logs each request ("METHOD /path body") and
 * answers GET /scrub with a fixed duration and position.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAirPlayTest extends MediaSupport {
    /**
     * The server's handling thread writes this list while the test thread streams over it, so it
     * needs a thread-safe list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer device;
    /**
     * This status is returned only for /play; a test sets 500 to make the receiver refuse.
     */
    private int playStatus = 200;
    /**
     * The same name is used for the peer's file and for the entry clicked in the browser.
     */
    private String video = "film.mp4";

    @After
    public void stopDevice() {
        // Null when a test failed before the server was created.
        if (device != null) {
            device.stop(0);
        }
    }

    private MediaBrowser playerWithDevice() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the settings are
        // written.
        device = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        device.createContext("/", exchange -> {
            // The URI string keeps the query, so entries such as "POST /rate?value=1.000000" can
            // be matched by prefix.
            String path = exchange.getRequestURI().toString();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + path + " " + body.trim());
            // Only the bare "/scrub" poll gets this text, and its 120 s and 42 s are later
            // expected as 120000 and 42000 ms; "/scrub?position=…" gets an empty answer.
            byte[] answer = path.equals("/scrub") ? "duration: 120.000000\nposition: 42.000000\n".getBytes() : new byte[0];
            // A length of -1 tells HttpServer that no body follows.
            exchange.sendResponseHeaders(path.equals("/play") ? playStatus : 200, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        device.start();
        AppSettings.getInstance().setAirplayServer("http://127.0.0.1:" + device.getAddress().getPort() + "/");
        peer = new WebDavPeer();
        write(peer.file(video), "video");
        RemoteBrowser browser = openPeer();
        click(browser, video);
        MediaBrowser player = start(browser, MediaBrowser.class).get();
        CustomVideoView local = player.findViewById(R.id.VideoView);
        // A 120 s duration with a seek to 30 s puts playback at 0.25 of the video, which is the
        // Start-Position the /play request must carry.
        shadowOf(local).setDuration(120000);
        local.seekTo(30000);
        return player;
    }

    /**
     * Succeeds once any logged request starts with the given text.
     */
    private void waitForRequest(String start) throws InterruptedException {
        waitFor(() -> requests.stream().anyMatch(r -> r.startsWith(start)));
    }

    @Test
    public void videoGoesToTheDeviceIsControlledThereAndComesBack() throws Exception {
        MediaBrowser player = playerWithDevice();
        Menu menu = optionsMenu(player);
        // Before the switch only the AirPlay item is offered, and choosing it must count as
        // handled.
        assertNull(menu.findItem(R.id.playLocal));
        assertNotNull(menu.findItem(R.id.playOnAirPlay));
        assertTrue(menu(player, R.id.playOnAirPlay));

        waitForRequest("POST /play");
        // This relies on /play being the first request the receiver logs.
        String play = requests.get(0);
        // The link must carry the peer's user, password and port so that the receiver can fetch
        // the file itself.
        assertTrue(play, play.contains("Content-Location: http://" + WebDavPeer.USER + ":" + WebDavPeer.PASSWORD
                + "@127.0.0.1:" + peer.port + "/film.mp4"));
        assertTrue(play, play.contains("Start-Position: 0.250000"));
        assertNull(optionsMenu(player).findItem(R.id.playOnAirPlay));
        // the device reports its progress about once a second
        waitFor(() -> player.getCurrentPosition() == 42000 && player.isPlaying());
        assertEquals(120000, player.getDuration());

        // Two pauses in a row must produce just one rate-0 request, and starting again sends rate
        // 1.
        player.pause();
        player.pause();
        player.start();
        waitForRequest("POST /rate?value=1.000000");
        assertEquals(1, requests.stream().filter(r -> r.startsWith("POST /rate?value=0.000000")).count());

        // seeks within 1.5 s are merged into the last one
        player.seekTo(50000);
        player.seekTo(60000);
        waitForRequest("POST /scrub");
        // Sleeping past the 1.5 s window gives a delayed second scrub time to arrive before the
        // count is checked; trim drops the space left by the empty body.
        Thread.sleep(1600);
        assertEquals(List.of("POST /scrub?position=60.000000"),
                requests.stream().filter(r -> r.startsWith("POST /scrub")).map(String::trim).toList());

        menu(player, R.id.playLocal);
        waitForRequest("POST /stop");
        // Coming back, the local view takes over the position the player last had.
        assertEquals(player.getCurrentPosition(), ((CustomVideoView) player.findViewById(R.id.VideoView)).getCurrentPosition());
        assertNull(optionsMenu(player).findItem(R.id.playLocal));
    }

    @Test
    public void aNameWithASpaceOrHashGoesOutAsAUrlThatFetchesTheVideo() throws Exception {
        video = "holiday clip #1.mp4";
        MediaBrowser player = playerWithDevice();
        menu(player, R.id.playOnAirPlay);
        waitForRequest("POST /play");
        // Parsing through URI fails on an unescaped space, and an unescaped # would be cut off as
        // a fragment, so the fetch only returns "video" if the name was encoded correctly.
        URL location = new URI(requests.get(0).split("Content-Location: ")[1].split("\n")[0]).toURL();
        HttpURLConnection c = (HttpURLConnection) location.openConnection();
        // HttpURLConnection does not send the user info in the link, so it is turned into a Basic
        // header by hand.
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(location.getUserInfo().getBytes()));
        assertEquals("video", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Stops the receiver session before the test ends.
        menu(player, R.id.playLocal);
        waitForRequest("POST /stop");
    }

    @Test
    public void aRefusedPlayLeavesThePlayerStopped() throws Exception {
        playStatus = 500;
        MediaBrowser player = playerWithDevice();
        menu(player, R.id.playOnAirPlay);
        waitForRequest("POST /play");
        // After a 500 from /play the player must not be playing.
        waitFor(() -> !player.isPlaying());
        // Waits longer than the roughly one-second progress polling, so polling that had started
        // would have logged a GET /scrub.
        Thread.sleep(1500);
        assertFalse(requests.stream().anyMatch(r -> r.startsWith("GET /scrub")));
    }
}
