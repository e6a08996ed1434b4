/*
 * Checks how the remote browser logs in and which servers it trusts, against real servers on
 * 127.0.0.1. These are the WebDAV peer, an rclone WebDAV server over HTTPS started as a child
 * process, and an in-process HttpServer that plays the server side of an NTLM handshake with jcifs
 * message classes. Certificates are made per test by the JDK's keytool into a PKCS12 store and
 * written out as PEM files for rclone. The HTTPS process is kept in a field so it can be restarted
 * with another certificate and is ended after each test.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;

import org.apache.http.impl.auth.BasicScheme;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log in (stored login, auth dialog, Basic fallback, NTLM) and trust (server and client certificates). */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseAuthTest extends RemoteBrowseBase {
    /**
     * The running rclone process, or null; https() replaces it and stopTls() ends it.
     */
    private Process tls;

    @After
    public void stopTls() throws Exception {
        if (tls != null) {
            tls.destroy();
            // Waiting after destroy makes sure the process has exited and freed its port before a
            // restart on the same port.
            tls.waitFor();
        }
    }

    /**
     * Waits for the alert that holds the login form, picked out from other alerts by its username
     * field.
     */
    private AlertDialog authDialog() throws Exception {
        waitFor(() -> alert() != null && alert().isShowing() && alert().findViewById(R.id.usernameField) != null);
        return alert();
    }

    @Test
    public void wrongPasswordIsRetriedThenAskedAndRemembered() throws Exception {
        put("a.txt", "x");
        // The site is stored with a wrong password, so logging in fails and the dialog is shown.
        open(peer.url(), WebDavPeer.USER, "wrong");
        AlertDialog d = authDialog();
        // the stored login was tried three times, the last as pre-emptive Basic
        assertTrue(AppSettings.getInstance().getAuthScheme() instanceof BasicScheme);
        assertEquals(WebDavClient.AUTH_BASIC, WebDavClient.authType);
        // The dialog comes filled with the stored user name, so only the password has to be typed.
        assertEquals(WebDavPeer.USER, ((EditText) d.findViewById(R.id.usernameField)).getText().toString());
        ((EditText) d.findViewById(R.id.passwordField)).setText(WebDavPeer.PASSWORD);
        ((CheckBox) d.findViewById(R.id.checkSaveDetails)).setChecked(true);
        // With the save box checked, the accepted password replaces the stored one for this site,
        // which is read back by row id.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitListed();
        assertEquals(Arrays.asList("a.txt"), names());
        assertEquals(WebDavPeer.PASSWORD, AppSettings.getInstance().getServer(site.getRowId()).getPassword());
    }

    /** A self-signed certificate for 127.0.0.1 made by the JDK's keytool: NAME.p12, NAME.crt, NAME.key. */
    private static void certificate(File dir, String name, String pass) throws Exception {
        File p12 = new File(dir, name + ".p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", p12.getPath(),
                "-storepass", pass, "-keypass", pass).start().waitFor());
        // The store is loaded back to export the certificate and key as PEM, the form rclone's
        // --cert and --key options read.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            ks.load(in, pass.toCharArray());
        }
        pem(new File(dir, name + ".crt"), "CERTIFICATE", ks.getCertificate(name).getEncoded());
        // getEncoded on the private key gives PKCS#8 DER, which is why the label is PRIVATE KEY.
        pem(new File(dir, name + ".key"), "PRIVATE KEY", ks.getKey(name, pass.toCharArray()).getEncoded());
    }

    private static void pem(File f, String type, byte[] der) throws Exception {
        // The PEM body is the DER bytes in MIME Base64, which breaks lines at 76 characters,
        // placed between BEGIN and END lines of the given type.
        Files.write(f.toPath(), ("-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END " + type + "-----\n").getBytes());
    }

    /** (Re)starts rclone on peer.root over HTTPS on this port with certificate CERT. */
    private String https(File dir, int port, String cert, String... extra) throws Exception {
        // Any running server is stopped first, so the new one can bind a port that is being
        // reused.
        stopTls();
        List<String> cmd = new ArrayList<>(Arrays.asList("rclone", "serve", "webdav", peer.root.getPath(),
                "--addr", "127.0.0.1:" + port, "--user", WebDavPeer.USER, "--pass", WebDavPeer.PASSWORD,
                "--cert", new File(dir, cert + ".crt").getPath(), "--key", new File(dir, cert + ".key").getPath()));
        cmd.addAll(Arrays.asList(extra));
        // Merged output goes to CERT.log in the temp folder.
        tls = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, cert + ".log")).start();
        // Polls the port every 100 ms until a connection succeeds, which means rclone is
        // listening; the assert fails on the 201st failed attempt, after about 20 seconds.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return "https://127.0.0.1:" + port + "/";
            } catch (Exception e) {
                assertTrue(i < 200);
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port, which is read and then released for
        // rclone to bind.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * The app stores the thumbprint of the trusted certificate per host in the default shared
     * preferences, under ssl_thumb_ plus the host.
     */
    private static String thumbprint() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ssl_thumb_127.0.0.1", null);
    }

    @Test
    public void selfSignedServerIsTrustedOnFirstUseAndANewCertificateIsAsked() throws Exception {
        put("a.txt", "x");
        File dir = Files.createTempDirectory("tls").toFile();
        certificate(dir, "one", "changeit");
        certificate(dir, "two", "changeit");
        int port = freePort();
        // The first certificate is accepted without a question, and its thumbprint is stored.
        open(https(dir, port, "one"), WebDavPeer.USER, WebDavPeer.PASSWORD);
        waitListed();
        String first = thumbprint();
        assertNotNull(first);
        // the server comes back with another certificate: "cancel" keeps the old one, "trust" takes it
        https(dir, port, "two");
        String changed = browser.getString(R.string.msg_certificate_has_changed);
        shadowOf(browser).clickMenuItem(R.id.mnuRefresh);
        // Cancelling leaves the stored thumbprint unchanged.
        press(changed, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(first, thumbprint());
        shadowOf(browser).clickMenuItem(R.id.mnuRefresh);
        // Trusting the new certificate relists the folder and replaces the stored thumbprint.
        relisted(() -> ok(changed));
        assertEquals(Arrays.asList("a.txt"), names());
        assertNotEquals(first, thumbprint());
        relisted(() -> shadowOf(browser).clickMenuItem(R.id.mnuRefresh)); // trusted now: no question
        assertEquals(Arrays.asList("a.txt"), names());
    }

    @Test
    public void clientCertificateAsksForItsPassphrase() throws Exception {
        put("a.txt", "x");
        File dir = Files.createTempDirectory("tls").toFile();
        certificate(dir, "server", "changeit");
        certificate(dir, "client", "phrase1");
        // rclone requires client certificates issued by client.crt; that certificate is
        // self-signed, so the client's own certificate is accepted.
        String url = https(dir, freePort(), "server", "--client-ca", new File(dir, "client.crt").getPath());
        // The client store is copied into the app's certificate folder as peer.p12; opening the
        // site then asks for its passphrase, phrase1.
        Files.copy(new File(dir, "client.p12").toPath(), new File(AppSettings.getInstance().getCertsDir(), "peer.p12").toPath());
        open(url, WebDavPeer.USER, WebDavPeer.PASSWORD);
        AlertDialog d = alertSaying(browser.getString(R.string.msg_passphrase_required_certificate));
        find(d.getWindow().getDecorView(), EditText.class).setText("phrase1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitListed();
        assertEquals(Arrays.asList("a.txt"), names());
    }

    @Test
    public void ntlmServerGetsTheDomainUserInTheHandshake() throws Exception {
        // Synchronized because the handler runs on the server's thread while the test thread reads
        // the list.
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer ntlm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ntlm.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // The header is "NTLM " plus Base64 of the message, so substring(5) drops the scheme;
            // byte 8 is the NTLM message type, and with no header a 9-byte zero array gives type
            // 0, which gets a bare NTLM challenge.
            byte[] msg = auth == null ? new byte[9] : Base64.getDecoder().decode(auth.substring(5));
            if (msg[8] == 3) {
                Type3Message t3 = new Type3Message(msg);
                seen.add(t3.getDomain() + "\\" + t3.getUser());
                byte[] body = ("<D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/n.txt</D:href><D:propstat>"
                        + "<D:prop><D:resourcetype/></D:prop></D:propstat></D:response></D:multistatus>").getBytes();
                ex.sendResponseHeaders(207, body.length);
                ex.getResponseBody().write(body);
            } else {
                String challenge = "";
                // Type 1 gets a type 2 challenge built from it with a fixed 8-byte nonce and the
                // target domain DOM.
                if (msg[8] == 1) {
                    seen.add("type 1");
                    challenge = " " + Base64.getEncoder().encodeToString(
                            new Type2Message(new Type1Message(msg), "nonce123".getBytes(), "DOM").toByteArray());
                }
                ex.getResponseHeaders().add("WWW-Authenticate", "NTLM" + challenge);
                // -1 sends the 401 with no response body.
                ex.sendResponseHeaders(401, -1);
            }
            ex.close();
        });
        ntlm.start();
        try {
            // The user name DOM\bob is entered in one field; the type 3 message must then carry
            // domain DOM and user bob.
            open("http://127.0.0.1:" + ntlm.getAddress().getPort() + "/", "DOM\\bob", "pw");
            waitListed();
            assertEquals(Arrays.asList("n.txt"), names());
            // Exactly one type 1 and one type 3 round, in that order; the first request without a
            // header is answered with a bare challenge and is not recorded.
            assertEquals(Arrays.asList("type 1", "DOM\\bob"), seen);
            assertEquals(WebDavClient.AUTH_NTLM, WebDavClient.authType);
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            ntlm.stop(0);
        }
    }
}
