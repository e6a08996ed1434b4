/*
 * Refreshes a WebDAVNav activity after its server state changes. It marks the activity licensed,
 * clears the progress indicators and rebuilds the options menu where the platform supports it. It
 * then either connects to the server named by a pending uuid or reloads the server list, and
 * finally broadcasts SERVER_ON_CHANGED_ACTION. The uuid lookup matches the one NotifyReceiver
 * performs after a PIN unlock.
 */
package net.ixvelix.webdisk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import net.ixvelix.webdisk.models.Site;

class ServerChangeTask implements Runnable {
  final WebDAVNav nav;
  ServerChangeTask(WebDAVNav nav) {
    this.nav = nav;
  }
  @Override
  @SuppressLint("NewApi") public void run() {
    nav.licensed = true;
    if (nav.progressDialog != null) {
      nav.progressDialog.dismiss();
    }
    nav.setProgressBarIndeterminateVisibility(false);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      nav.invalidateOptionsMenu();
    }
    // When a uuid is pending and the app is enabled, the list is not reloaded even if no Site
    // matches, and the uuid is cleared either way.
    if ((nav.uuid != null) && (WebDAVNavApp.isAppEnabled())) {
      ArrayList<Site> sl = nav.serverManager.getServers();
      for (Site s : sl) {
        if (s.getUuid().compareTo(nav.uuid) == 0) {
          nav.uuid = null;
          nav.connectToServer(s);
          break;
        }
      }
      nav.uuid = null;
    } else {
      nav.reloadServers();
    }
    Intent serverOnChanged = new Intent();
    serverOnChanged.setAction(WebDavConstants.SERVER_ON_CHANGED_ACTION);
    // The broadcast is sent on every run, whichever branch was taken.
    nav.sendBroadcast(serverOnChanged);
  }
}
