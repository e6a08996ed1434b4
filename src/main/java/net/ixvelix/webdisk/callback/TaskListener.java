/*
 * Callback pair that receives either an operation's result or its error code and message.
 */
package net.ixvelix.webdisk.callback;

public interface TaskListener {
	public void onSuccess(String operation, Object result);
	public void onError(String operation, int error_code, Object error_message);
}
