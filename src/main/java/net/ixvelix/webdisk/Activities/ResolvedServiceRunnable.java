/*
 * Runs on discover's handler once JmDNS has resolved a service. It stores the service URL as the
 * tag of the matching ItemKey and then refreshes the list.
 */
package net.ixvelix.webdisk.Activities;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import net.ixvelix.webdisk.models.ItemKey;

class ResolvedServiceRunnable implements Runnable {
    final ServiceEvent serviceInfo;
    final JmdnsServiceListener listener;

    ResolvedServiceRunnable(JmdnsServiceListener listener, ServiceEvent serviceInfo) {
        this.listener = listener;
        this.serviceInfo = serviceInfo;
    }

    public void run() {
        try {

            ItemKey key = new ItemKey(serviceInfo.getName());
            // Only names already in the list get a URL, so a service resolved after its removal is
            // ignored.
            if (listener.discover.services != null && key != null
                    && listener.discover.services.contains(key)) {
                // indexOf finds the stored entry, because the freshly built key only matches it
                // through equals.
                ItemKey res = listener.discover.services.get(listener.discover.services
                        .indexOf(key));
                ServiceInfo si = serviceInfo.getInfo();
                si.getServer();
                res.setTag(si.getURL());
            }
        } catch (Exception ex) {
            // noop
        }
        // The refresh still runs if the lookup threw, since any exception is swallowed above.
        listener.discover.updateServiceList();
    }

}
