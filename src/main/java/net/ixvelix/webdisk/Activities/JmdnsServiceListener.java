/*
 * Handles JmDNS discovery events for ServerDiscover, keeping its services list in step by service
 * name. A newly added service is then asked to resolve, and the resolved URL is filled in later by
 * ResolvedServiceRunnable. Every list refresh is posted through discover.handler as a Runnable
 * instead of running inside the JmDNS callback.
 */
package net.ixvelix.webdisk.Activities;

import android.net.Uri;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import net.ixvelix.webdisk.models.ItemKey;

class JmdnsServiceListener implements ServiceListener {
    final ServerDiscover discover;

    JmdnsServiceListener(ServerDiscover discover) {
        this.discover = discover;
    }

    // Drops a trailing '.' from the host and puts it, with any port other
    // than 80, into the authority of the given URL.
    private String resolveHostUrl(String url, String host) {
        String fmt = host.toLowerCase();
        if (fmt.endsWith(".")) {
            fmt = fmt.substring(0, fmt.length() - 1);
        }
        Uri uri = Uri.parse(url);
        int port = uri.getPort();
        // For example, host "nas.local." with URL port 8080 gives authority "nas.local:8080", and
        // port 80 gives "nas.local". A URL with no port reports -1, which is not 80, so ":-1" is
        // appended.
        if (port != 80) {
            fmt = String.format("%s:%d", fmt, port);
        }
        uri = uri.buildUpon().encodedAuthority(fmt).build();
        return uri.toString();
    }

    public void serviceAdded(ServiceEvent event) {
        ItemKey key = new ItemKey(event.getName());
        // This check keeps duplicates out when a name is announced again; contains depends on
        // ItemKey's equals.
        if (!discover.services.contains(key)) {
            discover.services.add(key);
        }
        // Requesting the info leads to serviceResolved once the service resolves, which is where
        // the URL gets attached.
        discover.serviceBrowser.requestServiceInfo(event.getType(), event.getName(), true);
        discover.handler.post(new RefreshAfterAddRunnable(this));
    }

    public void serviceRemoved(ServiceEvent event) {
        ItemKey key = new ItemKey(event.getName());
        if (discover.services.contains(key)) {
            discover.services.remove(key);
        }
        discover.handler.post(new RefreshAfterRemoveRunnable(this));
        // The removal is logged after the refresh is posted, so the log line can appear before the
        // list actually updates.
        System.out.println("Service removed : " + event.getName() + "." + event.getType());
    }

    public void serviceResolved(ServiceEvent event) {
        discover.handler.post(new ResolvedServiceRunnable(this, event));
        System.out.println("Service resolved: " + event.getInfo());
    }
}
