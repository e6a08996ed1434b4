package net.ixvelix.webdisk;

import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.NetworkUtils;
import net.ixvelix.webdisk.widgets.ServerWolListener;

/**
 * Row wake-on-LAN button: despite the name it opens no file, it sends the magic packet for the
 * server's MAC on a worker thread. With a WAN IP set the packet goes there on the server's WOL
 * port, otherwise to the Wi-Fi broadcast address on port 9 (nothing without Wi-Fi).
 */
class FileOpenListener implements ServerWolListener {
	final DownloadController parent;

	FileOpenListener(DownloadController parent) {
		this.parent = parent;
	}

	@Override
	public void onWolRequested(final Site server) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String wanIp = server.getWolWanIp();
				if (wanIp != null && wanIp.length() > 0) {
					NetworkUtils.sendWakeOnLanPort(server.getWolMac(), wanIp, server.getWolPort());
				} else {
					String broadcast = NetworkUtils.getBroadcastAddress(parent.loader.context);
					if (broadcast != null) {
						NetworkUtils.sendWakeOnLan(server.getWolMac(), broadcast);
					}
				}
			}
		}).start();
	}
}
