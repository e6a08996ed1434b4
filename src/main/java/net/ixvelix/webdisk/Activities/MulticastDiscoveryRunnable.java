/*
 * Starts mDNS discovery for ServerDiscover. It first holds a Wi-Fi multicast lock so multicast
 * packets get through. It then creates a JmDNS instance bound to the device's Wi-Fi IPv4 address
 * and registers discoveryListener for the requested service type, falling back to WebDAV when none
 * is set.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.io.IOException;
import java.net.InetAddress;

import javax.jmdns.JmDNS;

class MulticastDiscoveryRunnable implements Runnable {
    final ServerDiscover discover;

    MulticastDiscoveryRunnable(ServerDiscover discover) {
        this.discover = discover;
    }

    public void run() {
        try {
            WifiManager wifi = (WifiManager) discover.getSystemService(Context.WIFI_SERVICE);
            discover.multicastLock = wifi.createMulticastLock("webdavnav");
            // Because the lock is reference counted, every acquire needs its own matching release
            // before the lock is actually freed.
            discover.multicastLock.setReferenceCounted(true);
            discover.multicastLock.acquire();
            // WifiInfo gives the address as an int; formatIpAddress turns it into dotted IPv4 text
            // for getByName.
            String address = Formatter.formatIpAddress(wifi.getConnectionInfo().getIpAddress());
            InetAddress addr = InetAddress.getByName(address);
            discover.serviceBrowser = JmDNS.create(addr);
            // ServerDiscover looks for WebDAV servers unless a service type was set, as the
            // AirPlay picker does.
            if (discover.serviceType == null) {
                discover.serviceBrowser.addServiceListener("_webdav._tcp.local.", discover.discoveryListener);
            } else {
                discover.serviceBrowser.addServiceListener(discover.serviceType, discover.discoveryListener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure, the lock is released only if it is held, and the field is then nulled so
            // no acquired lock is left behind.
            if (discover.multicastLock != null && discover.multicastLock.isHeld()) {
                discover.multicastLock.release();
            }
            discover.multicastLock = null;
        }
    }

}
