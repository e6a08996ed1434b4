/*
 * Tests the screens behind the main menu. SettingsEdit preferences are tapped and typed into
 * through the preference list and its dialogs, then read back from AppSettings and from the
 * preference summaries. Pickers that run as other activities, FileChooser and ServerDiscover, are
 * built from the started intent, and their result is handed back to the caller with receiveResult.
 * The discovery tests announce a service over mDNS on loopback with JmDNS, and the server switch
 * test checks a real listening port.
 */
package net.ixvelix.webdisk;

import static net.ixvelix.webdisk.MainScreenTest.app;
import static net.ixvelix.webdisk.MainScreenTest.idle;
import static net.ixvelix.webdisk.MainScreenTest.nextStarted;
import static net.ixvelix.webdisk.MainScreenTest.prefs;
import static net.ixvelix.webdisk.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import net.ixvelix.webdisk.Activities.AcknowledgeActivity;
import net.ixvelix.webdisk.Activities.FileChooser;
import net.ixvelix.webdisk.Activities.InfoActivity;
import net.ixvelix.webdisk.Activities.ServerDiscover;
import net.ixvelix.webdisk.Activities.ServerEdit;
import net.ixvelix.webdisk.Activities.SettingsEdit;
import net.ixvelix.webdisk.Services.WebDAVServerService;
import net.ixvelix.webdisk.dialogs.ManualServerDialog;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.ItemKey;
import net.ixvelix.webdisk.models.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the main screen's menu opens: the settings (with folder and AirPlay pickers and the
 * on-device server switch), server discovery, and the about screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest extends AppTest {

    /** The main screen (no servers), then its Settings menu item. */
    ActivityController<WebDAVNav> nav;

    /**
     * Each call builds a new main screen and stores it in nav. The screen is paused, as it would
     * be under the settings screen, so a test can resume it later and make it act on changed
     * settings.
     */
    SettingsEdit openSettings() throws Exception {
        nav = Robolectric.buildActivity(WebDAVNav.class).setup();
        waitFor(() -> nav.get().licensed && nav.get().getListAdapter() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(nav.get()).clickMenuItem(R.id.mnuSettings);
        nav.pause();
        return Robolectric.buildActivity(SettingsEdit.class, nextStarted(SettingsEdit.class)).setup().get();
    }

    /** Taps the preference row with the key, as a finger on the settings list does. */
    static void tap(SettingsEdit s, String key) {
        // The root adapter lists the preference rows in screen order. The click goes through the
        // ListView, so the preference's own click handling runs.
        ListAdapter rows = s.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                s.getListView().performItemClick(null, i, 0);
                idle();
                return;
            }
        }
        // Fails when no row has the key.
        throw new AssertionError(key);
    }

    /**
     * Opens the text preference's dialog, replaces its text and presses OK, so the change listener
     * sees the new value.
     */
    static void typeIn(SettingsEdit s, String key, String text) {
        tap(s, key);
        ((EditTextPreference) s.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void choose(SettingsEdit s, String key, int index) {
        tap(s, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Runs 300 ms of main-looper time after the pick, so the dialog's dismissal and any posted
        // work are done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String summary(SettingsEdit s, String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(s.findPreference(key).getSummary());
    }

    @Test
    public void eachSettingIsSavedAndReadBack() throws Exception {
        SettingsEdit s = openSettings();
        AppSettings a = AppSettings.getInstance();
        // Each checkbox is tapped once. All of them are expected to start off, so each one is on
        // afterwards.
        for (String key : new String[] {"show_image_thumbs", "back_previous_folder", "disable_builtin_pdf_viewer",
                "trust_all_certs", "single_download_folder", "enable_sync", "enable_wol"}) {
            tap(s, key);
        }

        assertTrue(a.isShowImageThumbs() && a.isBackPreviousFolder() && a.isBuiltinPdfViewerDisabled()
                && a.isTrustAllCerts() && a.isSingleDownloadFolder() && a.isSyncEnabled() && a.isWolEnabled());
        // A second tap turns a setting back off.
        tap(s, "trust_all_certs");
        assertFalse(a.isTrustAllCerts());

        // Index 4 of the date format list is the pattern below, and the summary shows a sample
        // time in that pattern.
        choose(s, "date_format", 4);
        assertEquals("yyyy-MM-dd HH:mm", a.getDateFormat());
        assertEquals("2024-12-31 23:59", summary(s, "date_format"));
        // Index 2 of the timeout list is 60 seconds, which is shown as "1 minute".
        choose(s, "socket_timeout", 2);
        assertEquals(60, a.getSocketTimeout());
        assertEquals("1 minute", summary(s, "socket_timeout"));
        // A changed setting tells the on-device server.
        assertTrue(MainScreenTest.broadcasts(WebDavConstants.SERVER_ON_CHANGED_ACTION).size() >= 2);

        // PIN lock switched on without a PIN: warned, and AppSettings keeps it off.
        tap(s, "pinlock_on");
        assertEquals(s.getString(R.string.msg_warning_use_pin),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(a.isPinlockOn());
        // A new settings screen is built, so its rows show the stored state before the code is
        // typed.
        s = Robolectric.buildActivity(SettingsEdit.class).setup().get();
        typeIn(s, "pinlock_code", "4711");
        tap(s, "pinlock_on");
        assertTrue(a.isPinlockOn());
        assertEquals("4711", a.getPinlockCode());
    }

    @Test
    public void serverPortMustBeFrom1024To65535() throws Exception {
        SettingsEdit s = openSettings();
        // 80 is below the range, 65536 is above it and the empty text is no number. Each gives the
        // error toast and leaves the default of 8080.
        for (String bad : new String[] {"80", "65536", ""}) {
            // The toast record is reset, so each bad value must raise its own toast.
            ShadowToast.reset();
            typeIn(s, "server_port", bad);
            assertEquals(s.getString(R.string.msg_error_port_between_1024_65535), ShadowToast.getTextOfLatestToast());
            assertEquals(8080, AppSettings.getInstance().getServerPort());
        }
        // Both ends of the range are accepted.
        typeIn(s, "server_port", "1024");
        assertEquals(1024, AppSettings.getInstance().getServerPort());
        typeIn(s, "server_port", "65535");
        assertEquals(65535, AppSettings.getInstance().getServerPort());
    }

    @Test
    public void downloadFolderIsPickedWithTheFileChooser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Music is made inside the current download folder, which the chooser lists.
        File music = new File(AppSettings.getInstance().getDownloadFolder(false), "Music");
        assertTrue(music.mkdirs());
        SettingsEdit s = openSettings();
        tap(s, "download_root");
        Intent pick = nextStarted(FileChooser.class);
        assertTrue(pick.getBooleanExtra("folderChooser", false));
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
        ListAdapter items = chooser.getListView().getAdapter();
        int at = -1;
        for (int i = 0; i < items.getCount(); i++) {
            // Finds the row of the Music folder; if several match, the last one wins.
            if (((FSItem) items.getItem(i)).getName().equals("Music")) {
                at = i;
            }
        }
        shadowOf(chooser.getListView()).performItemClick(at);
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result back to the settings screen, as the system would.
        shadowOf(s).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(music.getPath(), AppSettings.getInstance().getDownloadFolder(false));
        assertEquals(music.getPath(), summary(s, "download_root"));
    }

    /** Waits until ServerDiscover lists the resolved service "box", taps it and hands the pick back. */
    static void pickBox(Activity from, Intent find) throws Exception {
        ActivityController<ServerDiscover> dc = Robolectric.buildActivity(ServerDiscover.class, find).setup();
        ServerDiscover d = dc.get();
        // The tag is set only once the service has been resolved, and the pick needs it.
        waitFor(() -> d.getListAdapter() != null && d.getListAdapter().getCount() == 1
                && ((ItemKey) d.getListAdapter().getItem(0)).getTag() != null);
        layout(d.getWindow().getDecorView());
        assertTrue(texts(d.getListView()).contains("box"));
        shadowOf(d.getListView()).performItemClick(0);
        assertEquals("box", shadowOf(d).getResultIntent().getStringExtra("name"));
        // Discovery is paused and stopped before the result goes back.
        dc.pause().stop();
        shadowOf(from).receiveResult(find, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        idle();
    }

    @Test
    public void airplayDeviceIsFoundByMdnsOrTyped() throws Exception {
        // The Wi-Fi address is loopback, the same address that the JmDNS peer below is created on.
        MainScreenTest.wifiIp("127.0.0.1");
        JmDNS peer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "peer");
        try {
            // The peer announces an AirPlay service named box on port 7000.
            peer.registerService(ServiceInfo.create("_airplay._tcp.local.", "box", 7000, ""));
            SettingsEdit s = openSettings();
            tap(s, "airplay_server");
            Intent find = nextStarted(ServerDiscover.class);
            assertEquals("_airplay._tcp.local.", find.getStringExtra("service"));
            pickBox(s, find);
            // A found device is saved as http with its address and port, and with no trailing
            // slash.
            assertEquals("http://127.0.0.1:7000", AppSettings.getInstance().getAirplayServer());
            assertEquals("http://127.0.0.1:7000", summary(s, "airplay_server"));

            // Typed: the manual dialog has AirPlay's port filled in. Cancel first changes nothing.
            tap(s, "airplay_server");
            Intent find2 = nextStarted(ServerDiscover.class);
            ServerDiscover d2 = Robolectric.buildActivity(ServerDiscover.class, find2).setup().get();
            shadowOf(d2).clickMenuItem(R.id.mnuManual);
            ManualServerDialog manual = (ManualServerDialog) ShadowDialog.getLatestDialog();
            // Cancel closes the manual dialog and leaves discovery open.
            manual.findViewById(R.id.cancelButton).performClick();
            idle();
            assertFalse(d2.isFinishing());
            shadowOf(d2).clickMenuItem(R.id.mnuManual);
            manual = (ManualServerDialog) ShadowDialog.getLatestDialog();
            // The port field comes filled in with AirPlay's 7000.
            assertEquals("7000", ((TextView) manual.findViewById(R.id.portText)).getText().toString());
            ((EditText) manual.findViewById(R.id.ipText)).setText("127.0.0.9");
            manual.findViewById(R.id.acceptPinButton).performClick();
            idle();
            assertTrue(d2.isFinishing());
            Intent typed = shadowOf(d2).getResultIntent();
            assertEquals("127.0.0.9", typed.getStringExtra("name"));
            shadowOf(s).receiveResult(find2, Activity.RESULT_OK, typed);
            idle();
            // A typed address is saved with a trailing slash, unlike a found one.
            assertEquals("http://127.0.0.9:7000/", AppSettings.getInstance().getAirplayServer());
        } finally {
            // The JmDNS peer is closed even when an assertion fails.
            peer.close();
        }
    }

    @Test
    public void webdavServerFoundByMdnsIsSaved() throws Exception {
        MainScreenTest.wifiIp("127.0.0.1");
        JmDNS peer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "peer");
        try {
            // The peer announces a WebDAV service named box on port 2077.
            peer.registerService(ServiceInfo.create("_webdav._tcp.local.", "box", 2077, ""));
            // ServerEdit with no intent extras opens to add a server.
            ServerEdit edit = Robolectric.buildActivity(ServerEdit.class).setup().get();
            shadowOf(edit).clickMenuItem(R.id.mnuDiscover);
            pickBox(edit, nextStarted(ServerDiscover.class));
            shadowOf(edit).clickMenuItem(R.id.mnuSave);
            assertTrue(edit.isFinishing());
            WebDAVNav list = MainScreenTest.startNav(new Intent(), 1);
            assertEquals("box", texts(list.getListView()).get(0));
            // The found service gives the site's name and an http URL with the service's address
            // and port.
            assertEquals("http://127.0.0.1:2077/", ((Site) list.getListAdapter().getItem(0)).getUrl());
        } finally {
            peer.close();
        }
    }

    /**
     * True when a TCP connection to the port on loopback can be made.
     */
    static boolean listening(int port) {
        try (Socket so = new Socket("127.0.0.1", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void webServerSwitchStartsAndStopsTheService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int port;
        // Binds to port 0 to get a free port from the system, then closes the socket so the app's
        // server can use that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The port preference is stored as text, which prefs writes with putString.
        prefs("server_port", String.valueOf(port));
        SettingsEdit s = openSettings();
        tap(s, "wevdavdav_on");
        assertTrue(AppSettings.getInstance().isWebdavOn());
        // The start request shows up only after the main screen resumes.
        nav.resume();
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(WebDAVServerService.class.getName(), start.getComponent().getClassName());
        // The service is created and started from the intent, since Robolectric only records the
        // start request.
        ServiceController<WebDAVServerService> service = Robolectric.buildService(WebDAVServerService.class, start)
                .create().startCommand(0, 1);
        // Runs 1100 ms of main-looper time for the work the service posts, then waits until the
        // port accepts connections.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> listening(port));

        nav.pause();
        // Switching off and resuming the main screen makes the service stop itself and free the
        // port.
        tap(s, "wevdavdav_on");
        nav.resume();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        waitFor(() -> !listening(port));
        service.destroy();
    }

    @Test
    public void aboutShowsVersionLinksAndLicence() throws Exception {
        ActivityController<WebDAVNav> c = Robolectric.buildActivity(WebDAVNav.class).setup();
        waitFor(() -> c.get().licensed);
        shadowOf(c.get()).clickMenuItem(R.id.mnuInfo);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, nextStarted(InfoActivity.class)).setup().get();
        // The version line is "Version " followed by the version string resource.
        assertEquals("Version " + info.getString(R.string.version),
                ((TextView) info.findViewById(R.id.build_version)).getText().toString());
        TextView link = info.findViewById(R.id.appLink);
        link.performClick();
        Intent open = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link opens a view intent whose data is the link's own text.
        assertEquals(link.getText().toString(), open.getDataString());
        info.findViewById(R.id.reviewAppButton).performClick();
        // The review button first opens the store app's page for the package.
        assertEquals("market://details?id=net.ixvelix.webdisk", shadowOf(info).getNextStartedActivity().getDataString());
        // Without a store app the review opens the store's web page.
        shadowOf(app()).checkActivities(true);
        // With activity checks on, starting an intent that nothing resolves fails. Only this web
        // intent is registered, so the store intent fails and the button opens the web page
        // instead.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=net.ixvelix.webdisk"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        info.findViewById(R.id.reviewAppButton).performClick();
        assertEquals(web.getDataString(), shadowOf(info).getNextStartedActivity().getDataString());
        // Turns the checks off again for the rest of the test.
        shadowOf(app()).checkActivities(false);

        shadowOf(info).clickMenuItem(R.id.mnuAcknowledge);
        AcknowledgeActivity ack = Robolectric.buildActivity(AcknowledgeActivity.class,
                nextStarted(AcknowledgeActivity.class)).setup().get();
        String licence = ((TextView) ack.findViewById(R.id.licenseText)).getText().toString();
        // The acknowledgements screen shows the LGPL licence text.
        assertTrue(licence.contains("GNU LESSER GENERAL PUBLIC LICENSE"));
    }
}
