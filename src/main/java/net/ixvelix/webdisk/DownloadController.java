/*
 * Runs on nav's handler once ServerLoaderTask has read the sites. It builds a ServerListAdapter
 * over them, shows or hides the sync and Wol buttons according to the server manager, wires both
 * button listeners and installs the adapter as the list. An empty site list triggers a one-time
 * notice.
 */
package net.ixvelix.webdisk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.widgets.ServerListAdapter;

class DownloadController implements Runnable
{
  final ServerLoaderTask loader;
  final ArrayList<Site> servers;

  DownloadController(ServerLoaderTask loader, ArrayList<Site> servers) {
    this.loader = loader;
    this.servers = servers;
  }

  @Override
  public void run() {
    ServerListAdapter adapter
            = new ServerListAdapter(loader.context, R.layout.server_row, servers);

    if (adapter != null)
    {
      adapter.setShowSyncButtons(loader.nav.serverManager.isSyncEnabled());
      adapter.setShowWolButtons(loader.nav.serverManager.isWolEnabled());
      // Both listeners receive this controller, which gives them access to loader.nav.
      adapter.syncListener = new ServerSelectionListener(this);
      adapter.wolListener = new FileOpenListener(this);
      adapter.setReorderMode(false);
      loader.nav.setListAdapter(adapter);
    }

    // refreshPending is set before the alert is shown, so later runs show no second alert while it
    // stays true.
    if (servers.size() == 0 && !loader.nav.refreshPending)
    {
      loader.nav.refreshPending = true;
      AlertDialog dlg = new AlertDialog.Builder(loader.context).create();
      dlg.setTitle(loader.nav.getString(R.string.app_name));
      dlg.setMessage(loader.nav.getString(R.string.msg_no_servers_yet));
      dlg.setIcon(android.R.drawable.ic_dialog_alert);
      dlg.setButton(DialogInterface.BUTTON_POSITIVE,
              loader.nav.getString(R.string.button_ok),
              new UseFileClickListener(loader.nav));
      dlg.show();
    }
  }
}
