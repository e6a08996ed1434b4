/*
 * Handles the SERVER_ON_CHANGED broadcast the service registers it for; when the setting reports
 * WebDAV off, it stops the server and then the service itself, and when the setting is on it does
 * nothing.
 */
package net.ixvelix.webdisk.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServerStateReceiver extends BroadcastReceiver {
    final WebDAVServerService service;

    ServerStateReceiver(WebDAVServerService aService) {
        service = aService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.compareTo("net.ixvelix.webdisk.SERVER_ON_CHANGED") == 0 && !service.settings.isWebdavOn() ) {
            service.stopServer();
            service.stopSelf();
        }
    }
}
