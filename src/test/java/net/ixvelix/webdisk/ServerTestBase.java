/*
 * Gives the server tests shared set-up, lifecycle control and a tiny HTTP client. serverOn runs
 * before each test, picks a free port and turns the server setting on. startApp then launches
 * WebDAVNav, passes the service start it asks for to a Robolectric service controller and advances
 * the main looper so the delayed server build runs. The port, root, controllers and start-id
 * counter are shared by startApp, resumeNav, stopServer and http. Settings must be written before
 * startApp or resumeNav for the service to pick them up on its next start command.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixvelix.webdisk.Services.WebDAVServerService;
import net.ixvelix.webdisk.models.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app's own WebDAV server the way the app does: the setting is on with a free port,
 * WebDAVNav starts the service, and the service builds the server one second after each start
 * command. Requests go as raw HTTP over a socket to 127.0.0.1; the served root is the download
 * folder.
 */
abstract class ServerTestBase extends AppTest {

    /**
     * Tests may change this to a new free port and update the setting to match, and http always
     * connects to the current value.
     */
    int port;
    File root;
    ActivityController<WebDAVNav> nav;
    ServiceController<WebDAVServerService> service;
    /**
     * Each start command gets the next id, beginning at 1, so no two starts in one test share an
     * id.
     */
    private int startId = 1;

    /**
     * Binding port 0 lets the OS pick a free port, which is read and then released when the socket
     * closes; the port is free only at that moment.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Booleans are stored as booleans and anything else is cast to String, so any other type fails
     * with ClassCastException. commit writes synchronously, so the value is visible before the
     * next step runs.
     */
    static void setting(String key, Object value) {
        android.content.SharedPreferences.Editor e = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        e.commit();
    }

    @Before
    public void serverOn() throws Exception {
        // The storage state is set to mounted before the download folder is looked up in the last
        // step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        port = freePort();
        setting("wevdavdav_on", true);
        // The port is stored as a string, as setting requires for non-boolean values.
        setting("server_port", "" + port);
        root = new File(AppSettings.getInstance().getDownloadFolder(true));
    }

    /** Starts WebDAVNav, runs the service it starts and waits until start-up is done. */
    void startApp(boolean waitForServer) throws Exception {
        nav = Robolectric.buildActivity(WebDAVNav.class).setup();
        // WebDAVNav's setup asks for the service to start; Robolectric only records that request,
        // so it is taken here and run through a controller by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(WebDAVServerService.class, started).create();
        service.withIntent(started).startCommand(0, startId++);
        waitFor(() -> nav.get().licensed);
        if (waitForServer) {
            // When waitForServer is false, nothing advances the clock, so the delayed server build
            // stays queued until a test calls runRestart.
            runRestart();
            waitForPort(port, true);
        }
    }

    /** Lets the service's one-second restart run. */
    static void runRestart() {
        // Advancing the paused main looper by 1000 ms runs every task due within that time,
        // including the service's delayed restart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Brings WebDAVNav back to the front and hands the service the start command it sends. */
    void resumeNav() {
        nav.resume();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Resuming must have requested exactly this service; otherwise the intent passed on would
        // start something else.
        assertEquals(WebDAVServerService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, startId++);
        runRestart();
    }

    /**
     * Each connect attempt maps success to open and failure to !open, so the wait ends once the
     * port's state matches what was asked for.
     */
    static void waitForPort(int port, boolean open) throws Exception {
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return open;
            } catch (IOException e) {
                return !open;
            }
        });
    }

    static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id R.string.notification_service_start; a test
        // asserts null when the server is not running.
        return shadowOf(nm).getNotification(R.string.notification_service_start);
    }

    @After
    public void stopServer() {
        // Tests that never started the app have no controller, so nothing is sent. Otherwise the
        // setting is switched off first, so the extra start command sees the server off.
        if (service != null) {
            setting("wevdavdav_on", false);
            service.startCommand(0, startId++);
        }
    }

    /**
     * Header names are lower-cased; bytes holds the raw body after the header block and body holds
     * the same bytes decoded as UTF-8.
     */
    static class Resp {
        int status;
        Map<String, String> headers = new HashMap<>();
        byte[] bytes;
        String body;
    }

    /** One request on its own connection; headers are "Name: value" strings. */
    Resp http(String method, String path, String body, String... headers) throws IOException {
        try (Socket s = new Socket("127.0.0.1", port)) {
            // Each read waits at most 10 s and then throws SocketTimeoutException, so a server
            // that never closes the connection fails the request.
            s.setSoTimeout(10000);
            StringBuilder req = new StringBuilder(method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\n");
            for (String h : headers) {
                req.append(h).append("\r\n");
            }
            // A chunked body carries its own framing, so Content-Length is added only when the
            // header text does not mention chunked. The length counts UTF-8 bytes, so "ä" counts
            // as 2.
            if (body != null && !req.toString().contains("chunked")) {
                req.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n");
            }
            OutputStream out = s.getOutputStream();
            out.write((req + "\r\n" + (body == null ? "" : body)).getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = s.getInputStream();
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reading stops only at end of stream, so this relies on the server closing the
            // connection after one response.
            for (int n; (n = in.read(buf)) > 0; ) {
                all.write(buf, 0, n);
            }
            // ISO-8859-1 maps each byte to one character, so string offsets equal byte offsets and
            // end + 4 below is also the body's start in the byte array.
            String head = new String(all.toByteArray(), StandardCharsets.ISO_8859_1);
            // An interim "100 Continue" reply is skipped by starting after its blank line, so the
            // final status and headers are parsed.
            int start = head.startsWith("HTTP/1.1 100") ? head.indexOf("\r\n\r\n") + 4 : 0;
            int end = head.indexOf("\r\n\r\n", start);
            String[] lines = head.substring(start, end).split("\r\n");
            Resp r = new Resp();
            // The status is the second space-separated token of the status line, e.g. "HTTP/1.1
            // 207 Multi-Status" gives 207.
            r.status = Integer.parseInt(lines[0].split(" ")[1]);
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                // Names are split at the first colon and values trimmed; a repeated header name
                // keeps its last value.
                r.headers.put(lines[i].substring(0, c).toLowerCase(Locale.ROOT), lines[i].substring(c + 1).trim());
            }
            r.bytes = java.util.Arrays.copyOfRange(all.toByteArray(), end + 4, all.size());
            r.body = new String(r.bytes, StandardCharsets.UTF_8);
            return r;
        }
    }
}
