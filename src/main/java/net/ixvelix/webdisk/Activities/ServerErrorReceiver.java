/*
 * Shows a long toast on the settings screen when the server-start-error broadcast arrives. It uses
 * the broadcast's "msg" extra, or a default error text when that extra is absent.
 */
package net.ixvelix.webdisk.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.utils.Log2;

class ServerErrorReceiver extends BroadcastReceiver {
    final SettingsEdit settings;

    ServerErrorReceiver(SettingsEdit settings) {
        this.settings = settings;
    }

    public void onReceive(Context context, Intent intent) {
        // Any other action skips the toast and goes straight to the log line.
        if (intent.getAction().compareTo("net.ixvelix.webdisk.ERROR_STARTING_SERVER") == 0) {
            Bundle extras = intent.getExtras();
            // With no extras bundle, the lookup throws and the catch drops the toast silently.
            try {
                String message = extras.containsKey("msg") ? extras.getString("msg") : settings
                        .getString(R.string.msg_error_starting_server);
                Toast.makeText(settings, message, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
        }
        // This log line runs for every broadcast, whether or not the action matched.
        Log2.info("SettingsEdit", "onReceive");
    }
}
