package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;

import java.io.IOException;

import net.ixvelix.webdisk.webdav.WebDavCopy;
import net.ixvelix.webdisk.listener.Callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the request with a Destination header. Callbacks run on the main thread via AsyncTask.
 */
public class MoveTask extends AsyncTask<String, Void, Object> {
	private Callback callback;
	
	private DefaultHttpClient httpClient = null;
	private Exception error = null;
	private boolean failed = false;
	private int statusCode = 0;
	
	public MoveTask(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * If the command errored this will contain the exception
	 */
	public Exception getError() {
		return error;
	}

	/**
	 * Sends the request for the source URL to the destination URL without overwriting.
	 * 
	 * @param params
	 *            the source URL and the destination URL
	 * @return the response status code
	 */
	protected Integer moveResource(String... params) {
		String url2;
		try {
			String urlValue;
			urlValue = params[0];
			url2 = params[1];

			WebDavCopy copyRequest = new WebDavCopy(urlValue);

			copyRequest.setHeader("Destination", url2);
			// Under WebDAV, an "F" overwrite flag makes the server refuse an existing destination
			// rather than replace it. That refusal is a status outside the success codes below, so
			// it counts as failure.
			copyRequest.setHeader("Overwrite", "F");
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			CredentialsProvider credsProvider = httpClient
					.getCredentialsProvider();

			// The HTTP client must be set before execution. statusCode stays 0 if an exception
			// occurs before a response arrives.
			HttpResponse response = httpClient.execute(copyRequest);
			statusCode = response.getStatusLine().getStatusCode();
			// Read the body so the pooled connection is released.
			if (response.getEntity() != null) response.getEntity().consumeContent();
			
			// 201 and 204 are the only success codes. Any other status marks failure but does not
			// cancel, so onPostExecute still runs with an empty error message.
			if (statusCode == 201 || statusCode == 204) { 
				//Created
			} else {
				failed = true;
			}
		} catch (IllegalStateException e) {
			
			failed = true;
			error = e;
			// error is set before every cancel(true) here. Cancelling makes AsyncTask call
			// onCancelled instead of onPostExecute.
			cancel(true);

		} catch (ClientProtocolException e) {
			failed = true;
			error = e;
			cancel(true);
		} catch (IOException e) {
			failed = true;
			error = e;
			cancel(true);
		}

		return statusCode;
	}


	/**
	 * @return the httpClient
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Override this to change what the result of the command is sent to the
	 * handler
	 * 
	 * @param result
	 */
	protected void deliverResult(Integer result) {

		// A non-success status or a cancel both go to onProgress, with the status and the error
		// text, or "" when no exception occurred.
		if (!failed && !isCancelled()) {
			/* send result to broker */
            callback.onResult(result);
        } else {
        	callback.onProgress(statusCode,(error != null) ? error.getMessage():"");
        }

	}	
	
	/**
	 * @param httpClient
	 *            the httpClient to set
	 */
	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * @return the failed
	 */
	public boolean isFailed() {
		return failed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object doInBackground(String... params) {
		return moveResource(params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCancelled() {
		// This relies on error having been set in moveResource before it cancelled.
		callback.onProgress(statusCode,error.getMessage());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer) result);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPreExecute() {

	}	
}
