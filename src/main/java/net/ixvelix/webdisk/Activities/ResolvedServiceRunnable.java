package net.ixvelix.webdisk.Activities;

import b.a.k;
import b.a.l;
import net.ixvelix.webdisk.models.ItemKey;

class ResolvedServiceRunnable implements Runnable {
    final k serviceInfo;
    final JmdnsServiceListener listener;

    ResolvedServiceRunnable(JmdnsServiceListener listener, k serviceInfo) {
        this.listener = listener;
        this.serviceInfo = serviceInfo;
    }

    /**
     * Tags the matching stored key with the resolved value. Any exception is ignored. The list
     * refreshes whether or not a key matched.
     */
    public void run() {
        try {

            ItemKey key = new ItemKey(serviceInfo.b());
            if (listener.discover.services != null && key != null
                    && listener.discover.services.contains(key)) {
                ItemKey res = listener.discover.services.get(listener.discover.services
                        .indexOf(key));
                l si = serviceInfo.a_5();
                si.f_3();
                res.setTag(si.i_3());
            }
        } catch (Exception ex) {
            // noop
        }
        listener.discover.updateServiceList();
    }

}
