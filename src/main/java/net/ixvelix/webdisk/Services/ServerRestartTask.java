/*
 * Delayed second half of a restart: clears the server field first, so startServer builds a new
 * server instead of restarting again.
 */
package net.ixvelix.webdisk.Services;

class ServerRestartTask implements Runnable {
    final WebDAVServerService service;

    ServerRestartTask(WebDAVServerService aService) {
        service = aService;
    }

    public void run() {
        service.server = null;
        service.startServer();
    }
}
