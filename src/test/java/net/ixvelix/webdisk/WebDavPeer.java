package net.ixvelix.webdisk;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The remote peer of the tests: `rclone serve webdav` on a temporary folder and a free port of
 * 127.0.0.1, with Basic auth. Every remote effect is a file under {@link #root}.
 */
public class WebDavPeer implements AutoCloseable {
    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    public final File root;
    public final int port;
    private final Process process;

    public WebDavPeer() throws Exception {
        root = Files.createTempDirectory("peer").toFile();
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        process = new ProcessBuilder("rclone", "serve", "webdav", root.getPath(),
                "--addr", "127.0.0.1:" + port, "--user", USER, "--pass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(new File(root.getParentFile(), "rclone-" + port + ".log"))
                .start();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    close();
                    throw new IllegalStateException("rclone serve webdav did not start", e);
                }
                Thread.sleep(100);
            }
        }
    }

    /** The server's root URL, ending in '/'. */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** A file under the served folder. */
    public File file(String path) {
        return new File(root, path);
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
