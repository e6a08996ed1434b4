/*
 * Handles one accepted socket off the accepting thread by passing it to the server's
 * handleConnection once started.
 */
package net.ixvelix.webdisk.server;

import java.net.Socket;

class ConnectionThread extends Thread {

    final WebDavServer server;
    final Socket socket;

    ConnectionThread(WebDavServer server, Socket socket) {
        super();
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        server.handleConnection(socket);
    }
}
