package net.ixvelix.webdisk.listener;

/**
 * Receives the error, progress and result notifications of an operation.
 */
public interface Callback {

	void onError(String error);
	/**
	 * @param arg1 Progress Value
	 * @param obj Optional Text Message, normally file name
	 */
	void onProgress(int arg1, String obj);
	void onResult(Object obj);

}
