/*
 * Callback that receives one result of any type through deliver.
 */
package net.ixvelix.webdisk.widgets;

public interface ValueCallback {
    public void deliver(Object result);
}
