/*
 * Receives outcomes keyed by an operation id: results, coded errors, and separate warning and
 * error reports.
 */
package net.ixvelix.webdisk.listener;

public interface EventSink {
    public void onSuccess(String id, Object result);
    public void onError(String id, int code, Object error);
    public void warn(String id, Object error);
    public void error(String id, Object error);
}
