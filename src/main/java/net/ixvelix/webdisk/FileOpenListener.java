package net.ixvelix.webdisk;

import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.NetworkUtils;
import net.ixvelix.webdisk.widgets.ServerWolListener;

/**
 * Row wake-on-LAN button: despite the name it opens no file, it sends the magic packet for the
 * server's MAC on a worker thread: to the Wi-Fi broadcast address on port 9 (none without Wi-Fi)
 * and, with a WAN IP set, also there on the server's WOL port.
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
				String broadcast = NetworkUtils.getBroadcastAddress(parent.loader.context);
				if (broadcast != null) {
					NetworkUtils.sendWakeOnLan(server.getWolMac(), broadcast);
				}
				String wanIp = server.getWolWanIp();
				if (wanIp != null && wanIp.length() > 0) {
					NetworkUtils.sendWakeOnLanPort(server.getWolMac(), wanIp, server.getWolPort());
				}
			}
		}).start();
	}
}
