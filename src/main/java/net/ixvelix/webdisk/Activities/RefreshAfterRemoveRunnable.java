/*
 * JmdnsServiceListener posts this after a service is removed, so the list refresh runs on
 * discover's handler.
 */
package net.ixvelix.webdisk.Activities;

class RefreshAfterRemoveRunnable implements Runnable {

    final JmdnsServiceListener listener;

    RefreshAfterRemoveRunnable(JmdnsServiceListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.discover.updateServiceList();
    }

}
