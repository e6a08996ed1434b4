/*
 * Receives the app's custom broadcasts for a WebDAVNav activity and acts on two action names,
 * ignoring all others. Swipe notifications are handed to the activity's handler as a
 * SwipeDispatchTask. A PIN-success notification resumes a pending connection: if the activity
 * holds a server uuid and the app is enabled, the matching Site from the server manager is
 * connected. ServerChangeTask runs the same uuid lookup on the shared field.
 */
package net.ixvelix.webdisk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.ixvelix.webdisk.models.Site;

class NotifyReceiver extends BroadcastReceiver {
  final WebDAVNav nav;
  NotifyReceiver(WebDAVNav nav) {
    super();
    this.nav = nav;
  }
  @Override
  public void onReceive(Context context, Intent intent) {
    // compareTo returning 0 means the action equals the constant exactly.
    if (
      intent.getAction().compareTo(
        net.ixvelix.webdisk.WebDavConstants.SWIPE_DETECTED_ACTION
      ) == 0
    ) {
      // Posting defers the swipe to the handler's thread instead of handling it inside onReceive.
      nav.handler.post(new SwipeDispatchTask(this, intent));
    } else if (
      intent.getAction().compareTo(WebDavConstants.PIN_SUCCEED_ACTION) == 0
    ) {
      if ((nav.uuid != null) && (WebDAVNavApp.isAppEnabled())) {
        ArrayList<Site> sl = nav.serverManager.getServers();
        for (Site s : sl) {
          if (s.getUuid().compareTo(nav.uuid) == 0) {
            // The uuid is cleared before connecting and again after the loop. It is therefore
            // consumed whether or not a Site matched, and a later broadcast cannot reconnect.
            nav.uuid = null;
            nav.connectToServer(s);
            break;
          }
        }
        nav.uuid = null;
      }
    }
  }
}
