/*
 * Runs a WebDAV MOVE on a background thread and reports the outcome to a Callback on the UI
 * thread. doInBackground hands the source and destination URLs to moveResource, which sends the
 * request through the client given by setHttpClient and stores the status, failure flag and
 * exception for deliverResult or onCancelled. A thrown exception cancels the task, so it reports
 * through onCancelled; a reply other than 201 or 204 only sets failed, so it reports through
 * onPostExecute.
 */
package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;

import java.io.IOException;

import net.ixvelix.webdisk.webdav.WebDavMove;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.utils.Log2;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class handles moving one WebDAV resource to a new location.
 */
public class MoveResourceAgent extends AsyncTask<String, Void, Object> {

	private static final String TAG = "MoveResourceAgent";

	private DefaultHttpClient httpClient = null;
	private Callback callback;
	private Exception exception = null;
	private boolean failed = false;
	/**
	 * Stays 0 when the request throws before any reply arrives, and that 0 is what the callback
	 * then receives.
	 */
	private int statusCode = 0;
	
	public MoveResourceAgent(Callback callback) {
		this.callback = callback;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * This is where we do the move of the resource.
	 */
	protected Integer moveResource(String... params) {
		// params[0] is the resource URL and params[1] the destination URL; setHttpClient must have
		// run before execute, since httpClient is used as is.
		try {
			String sourceFileName = params[0];
			String targetFileName = params[1];

			WebDavMove move = new WebDavMove(sourceFileName);
			move.setHeader("Destination",targetFileName);

			// Create a response handler
			ResponseHandler<String> responseHandler = new BasicResponseHandler();

			Log2.log(TAG, "Before MOVE");
			HttpResponse response = httpClient.execute(move);
			Log2.log(TAG, "After MOVE");

			statusCode = response.getStatusLine().getStatusCode();
			// Read the body so the pooled connection is released.
			if (response.getEntity() != null) response.getEntity().consumeContent();
			// A WebDAV MOVE answers 201 when the destination is newly created and 204 when an
			// existing one is replaced; any other status, such as 403, marks failure with no
			// exception.
			if(statusCode == 201 || statusCode == 204) {

			}
			else {
				failed = true;
			}

		}
		catch (IllegalStateException e) {
			failed = true;
			exception = e;
			cancel(true);
		} catch (ClientProtocolException e) {
			failed = true;
			exception = e;
			cancel(true);
		} catch (IOException e) {
			failed = true;
			exception = e;
			cancel(true);		}

		return statusCode;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}



	protected void deliverResult(Integer result) {
		
		// A bad status with no exception reaches here with failed set, so the callback gets that
		// status code and Unknown error.
		if(failed || isCancelled()) {
			String errorMessage = "Unknown error";
			if(exception != null) {
				errorMessage = exception.getLocalizedMessage();
				
				if(errorMessage == null || errorMessage.length() == 0) {
					errorMessage = "An unknown error occurred!";
				}
			}
			callback.onProgress(statusCode, errorMessage);
		}
		else
			callback.onResult(result);
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public boolean isFailed() {
		return failed;
	}


	@Override
	protected Object doInBackground(String... params) {
		Object returnValue = moveResource(params);
		return returnValue;
	}

	@Override
	protected void onCancelled() {
		callback.onProgress(statusCode, exception.getMessage());
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer) result);
	}
	
	@Override
	protected void onPreExecute() {
	}
}
