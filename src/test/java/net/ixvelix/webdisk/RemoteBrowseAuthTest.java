package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;

import org.apache.http.impl.auth.BasicScheme;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: log in (stored credentials, auth dialog, Basic fallback, NTLM) and trust (TLS). */
@RunWith(RobolectricTestRunner.class)
public class RemoteBrowseAuthTest extends RemoteBrowseBase {

    private AlertDialog authDialog() throws Exception {
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.usernameField) != null);
        return alert();
    }

    @Test
    public void wrongPasswordRetriesThenAsksAndRemembers() throws Exception {
        put("a.txt", "x");
        open(peer.url(), WebDavPeer.USER, "wrong");
        AlertDialog d = authDialog();
        // the stored credentials were tried three times, the last as pre-emptive Basic
        assertTrue(AppSettings.getInstance().getAuthScheme() instanceof BasicScheme);
        assertEquals(WebDavClient.AUTH_BASIC, WebDavClient.authType);
        assertEquals(WebDavPeer.USER, ((EditText) d.findViewById(R.id.usernameField)).getText().toString());
        ((EditText) d.findViewById(R.id.passwordField)).setText(WebDavPeer.PASSWORD);
        ((CheckBox) d.findViewById(R.id.checkSaveDetails)).setChecked(true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitListed();
        assertEquals(Arrays.asList("a.txt"), names());
        assertEquals(WebDavPeer.PASSWORD, AppSettings.getInstance().getServer(site.getRowId()).getPassword());
    }

    @Test
    public void noStoredLoginAsksAtOnceAndForgetsUnlessRemembered() throws Exception {
        put("a.txt", "x");
        open(peer.url(), "", "");
        AlertDialog d = authDialog();
        assertNull(AppSettings.getInstance().getAuthScheme());
        ((EditText) d.findViewById(R.id.usernameField)).setText(WebDavPeer.USER);
        ((EditText) d.findViewById(R.id.passwordField)).setText(WebDavPeer.PASSWORD);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitListed();
        assertEquals(Arrays.asList("a.txt"), names());
        assertEquals("", AppSettings.getInstance().getServer(site.getRowId()).getPassword());
    }

    /** A self-signed certificate for 127.0.0.1 made with the JDK's keytool: p12, PEM cert and key. */
    private static X509Certificate selfSigned(File dir, String name, String pass) throws Exception {
        File p12 = new File(dir, name + ".p12");
        Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", p12.getPath(), "-storepass", pass, "-keypass", pass)
                .redirectErrorStream(true).start();
        assertEquals(0, k.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            ks.load(in, pass.toCharArray());
        }
        X509Certificate cert = (X509Certificate) ks.getCertificate(name);
        pem(new File(dir, name + ".crt"), "CERTIFICATE", cert.getEncoded());
        pem(new File(dir, name + ".key"), "PRIVATE KEY", ks.getKey(name, pass.toCharArray()).getEncoded());
        return cert;
    }

    private static void pem(File f, String type, byte[] der) throws IOException {
        Files.write(f.toPath(), ("-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static String sha1(X509Certificate cert) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private Process tls;

    /** rclone serving peer.root over HTTPS on this port with the certificate "cert" (and extra flags). */
    private String https(File dir, int port, String cert, String... extra) throws Exception {
        if (tls != null) {
            tls.destroy();
            tls.waitFor();
        }
        List<String> cmd = new ArrayList<>(Arrays.asList("rclone", "serve", "webdav", peer.root.getPath(),
                "--addr", "127.0.0.1:" + port, "--user", WebDavPeer.USER, "--pass", WebDavPeer.PASSWORD,
                "--cert", new File(dir, cert + ".crt").getPath(), "--key", new File(dir, cert + ".key").getPath()));
        cmd.addAll(Arrays.asList(extra));
        tls = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(new File(dir, "rclone-" + cert + ".log")).start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return "https://127.0.0.1:" + port + "/";
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @After
    public void stopTls() throws Exception {
        if (tls != null) {
            tls.destroy();
            tls.waitFor();
        }
    }

    private static String thumbprint() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("ssl_thumb_127.0.0.1", null);
    }

    @Test
    public void selfSignedServerIsTrustedOnFirstUseAndAChangedCertificateIsAsked() throws Exception {
        put("a.txt", "x");
        File dir = Files.createTempDirectory("tls").toFile();
        X509Certificate first = selfSigned(dir, "one", "changeit");
        X509Certificate second = selfSigned(dir, "two", "changeit");
        int port = freePort();
        open(https(dir, port, "one"), WebDavPeer.USER, WebDavPeer.PASSWORD);
        waitListed();
        assertEquals(sha1(first), thumbprint());

        // the server comes back with another certificate: the user is asked, "cancel" keeps the old one
        https(dir, port, "two");
        shadowOf(browser).clickMenuItem(R.id.mnuRefresh);
        alertSaying(browser.getString(R.string.msg_certificate_has_changed))
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(sha1(first), thumbprint());
        shadowOf(browser).clickMenuItem(R.id.mnuRefresh);
        relisted(() -> {
            try {
                alertSaying(browser.getString(R.string.msg_certificate_has_changed))
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList("a.txt"), names());
        assertEquals(sha1(second), thumbprint());
    }

    @Test
    public void clientCertificateAsksForItsPassphrase() throws Exception {
        put("a.txt", "x");
        File dir = Files.createTempDirectory("tls").toFile();
        selfSigned(dir, "server", "changeit");
        selfSigned(dir, "client", "phrase1");
        String url = https(dir, freePort(), "server", "--client-ca", new File(dir, "client.crt").getPath());
        Files.copy(new File(dir, "client.p12").toPath(),
                new File(AppSettings.getInstance().getCertsDir(), "peer.p12").toPath());
        open(url, WebDavPeer.USER, WebDavPeer.PASSWORD);
        AlertDialog d = alertSaying(browser.getString(R.string.msg_passphrase_required_certificate));
        editText(d.getWindow().getDecorView()).setText("phrase1");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitListed();
        assertEquals(Arrays.asList("a.txt"), names());
        assertEquals("phrase1", AppSettings.getInstance().getCurrentServer().getLabel());
    }

    @Test
    public void ntlmServerGetsTheDomainUserInTheHandshake() throws Exception {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        HttpServer ntlm = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ntlm.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] msg = auth == null || !auth.startsWith("NTLM ") ? null : Base64.getDecoder().decode(auth.substring(5));
            if (msg != null && msg[8] == 3) {
                Type3Message t3 = new Type3Message(msg);
                byte[] lm = t3.getLMResponse();
                boolean pw = Arrays.equals(lm, NtlmPasswordAuthentication.getLMv2Response("DOM", "bob", "pw",
                        "nonce123".getBytes(), Arrays.copyOfRange(lm, 16, 24)));
                seen.add(t3.getDomain() + "/" + t3.getUser() + (pw ? " pw" : " bad pw"));
                byte[] body = ("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">"
                        + "<D:response><D:href>/</D:href><D:propstat><D:prop><D:resourcetype><D:collection/>"
                        + "</D:resourcetype></D:prop></D:propstat></D:response>"
                        + "<D:response><D:href>/n.txt</D:href><D:propstat><D:prop><D:getcontentlength>2"
                        + "</D:getcontentlength><D:resourcetype/></D:prop></D:propstat></D:response>"
                        + "</D:multistatus>").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(207, body.length);
                ex.getResponseBody().write(body);
            } else if (msg != null && msg[8] == 1) {
                seen.add("type1");
                Type2Message t2 = new Type2Message(new Type1Message(msg), "nonce123".getBytes(), "DOM");
                ex.getResponseHeaders().add("WWW-Authenticate",
                        "NTLM " + Base64.getEncoder().encodeToString(t2.toByteArray()));
                ex.sendResponseHeaders(401, -1);
            } else {
                ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
                ex.sendResponseHeaders(401, -1);
            }
            ex.close();
        });
        ntlm.start();
        try {
            open("http://127.0.0.1:" + ntlm.getAddress().getPort() + "/", "DOM\\bob", "pw");
            waitListed();
            assertEquals(Arrays.asList("n.txt"), names());
            assertEquals(Arrays.asList("type1", "DOM/bob pw"), seen);
            assertEquals(WebDavClient.AUTH_NTLM, WebDavClient.authType);
        } finally {
            ntlm.stop(0);
        }
    }

    private static EditText editText(android.view.View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = editText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
