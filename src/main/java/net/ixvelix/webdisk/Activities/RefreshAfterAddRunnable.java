/*
 * JmdnsServiceListener posts this after a service is added, so the list refresh runs on discover's
 * handler.
 */
package net.ixvelix.webdisk.Activities;

class RefreshAfterAddRunnable implements Runnable {

    final JmdnsServiceListener listener;

    RefreshAfterAddRunnable(JmdnsServiceListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.discover.updateServiceList();
    }

}
