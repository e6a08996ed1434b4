package net.ixvelix.webdisk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.nio.file.Files;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared setup of the sync tests: a WebDAV peer, a server row for it in the app (sync buttons on)
 * and a local folder.
 */
public abstract class SyncTestBase extends AppTest {
    protected WebDavPeer peer;
    protected Site site;
    protected File local;

    @Before
    public void peerAndServer() throws Exception {
        peer = new WebDavPeer();
        local = Files.createTempDirectory("local").toFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_sync", true).commit();
        site = new Site();
        site.setCommonName("Peer");
        site.setRootUri(peer.url());
        site.setUsername(WebDavPeer.USER);
        site.setPassword(WebDavPeer.PASSWORD);
        site.setRowId(AppSettings.getInstance().addServer(site));
    }

    @After
    public void stopPeer() {
        peer.close();
    }

    /** WebDAVNav → the server row's sync button → the intent it sends to SyncViewActivity. */
    protected Intent syncButtonIntent() throws Exception {
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.getListView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.syncButton).performClick();
        return shadowOf(nav).getNextStartedActivity();
    }

    /**
     * A change on the server made through WebDAV, as another client would (rclone caches its
     * listings, so edits behind its back on disk go unseen): PUT with a text, DELETE with null.
     */
    protected void remote(String path, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(peer.url() + path).openConnection();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                (WebDavPeer.USER + ":" + WebDavPeer.PASSWORD).getBytes("UTF-8")));
        c.setRequestMethod(text == null ? "DELETE" : "PUT");
        if (text != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(text.getBytes("UTF-8"));
        }
        assertTrue(path + " " + c.getResponseCode(), c.getResponseCode() / 100 == 2);
        c.disconnect();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands an activity's result to the activity that started it. */
    protected static void deliver(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
