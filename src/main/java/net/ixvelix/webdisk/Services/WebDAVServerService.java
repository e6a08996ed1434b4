/*
 * Android service that owns one WebDavServer at a time and keeps a notification up while it runs.
 * onStartCommand reads the shared AppSettings: when WebDAV is on it calls restartServer, which
 * stops any current server and posts a ServerRestartTask one second later on a Handler; that task
 * clears server and calls startServer, which configures the server from the settings and starts
 * it. A receiver registered in onCreate and removed in onDestroy stops the server and the service
 * when the on/off setting goes off. Start failures are reported by an ERROR_STARTING_SERVER
 * broadcast carrying the message under "msg".
 */
package net.ixvelix.webdisk.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.IOException;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNav;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.server.WebDavServer;
import net.ixvelix.webdisk.utils.Log2;

public class WebDAVServerService extends Service {
    private static final String TAG = "WebDAVServerService";
    /**
     * Set in onCreate; the show and cancel helpers use it, so they rely on onCreate having run.
     */
    private NotificationManager notificationManager;
    private ServerStateReceiver stateReceiver = new ServerStateReceiver(this);
    private final IBinder binder = new LocalBinder(this);
    /**
     * Package-private so ServerRestartTask can reset it; null while no server exists, including
     * the one-second gap during a restart.
     */
    WebDavServer server = null;
    AppSettings settings = AppSettings.getInstance();

    private void showNotification() {
        CharSequence text = getString(R.string.notification_service_start);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, WebDAVNav.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getText(R.string.app_name), text, contentIntent);
        // Send the notification; the string id is reused later to cancel it.
        notificationManager.notify(R.string.notification_service_start, notification);
    }

    private void cancelNotification() {
        notificationManager.cancel(R.string.notification_service_start);
    }

    final void startServer() {
        try {
            // Only a null server is built here; an existing one goes through the stop-and-delay
            // restart path instead.
            if(server == null) {
                int port = settings.getServerPort();
                server = new WebDavServer(null, port, getString(R.string.version));
                server.setRootDir(settings.getDownloadFolder(false));
                server.setFallbackDir(settings.getWwwDir());
                server.setFolderAliases(settings.getServerMap());
                // The notification is shown only after start2 returns without throwing.
                server.start2();
                showNotification();
            } else {
                restartServer();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Intent starting_error = new Intent();
            starting_error.setAction("net.ixvelix.webdisk.ERROR_STARTING_SERVER");
            starting_error.putExtra("msg", e.getLocalizedMessage());
            this.sendBroadcast(starting_error);
            cancelNotification();
            // Drops the half-configured server so the next startServer call builds a new one
            // instead of restarting.
            server = null;
        }
    }

    final void stopServer() {
        if(server != null) {
            server.stop();
            server = null;
        }
        cancelNotification();
    }

    /**
     * The new Handler uses the looper of the calling thread, so the delayed start runs there, for
     * example on the main thread when reached from onStartCommand.
     */
    private void restartServer() {
        stopServer();
        // Start again after a one-second delay
        new Handler().postDelayed(new ServerRestartTask(this), 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter("net.ixvelix.webdisk.SERVER_ON_CHANGED");
        this.registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(stateReceiver);
        stopServer();
        // Cancel the persistent notification.
        notificationManager.cancel(R.string.notification_service_start);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log2.debug(TAG, "Received start id " + startId + ": " + intent);
        if(settings.isWebdavOn()) {
            // Restarting rather than starting also replaces a server already running, so each
            // start command reloads port and folders from the settings.
            restartServer();
        } else {
            stopServer();
        }
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }
}
