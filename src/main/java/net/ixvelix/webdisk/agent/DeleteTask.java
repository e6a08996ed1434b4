package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;

import java.io.IOException;

import net.ixvelix.webdisk.webdav.WebDavDelete;
import net.ixvelix.webdisk.listener.Callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Async task to delete a resource.
 *
 */
public class DeleteTask extends AsyncTask<String, Void, Object> {
	
	private Callback callback;
	
	private DefaultHttpClient httpClient = null;
	private Exception error = null;
	private boolean failed = false;
	private int statusCode = 0;

	public DeleteTask(Callback callback) {
		this.callback = callback;
	}

	/**
	 * If the command errored this will contain the exception
	 */
	public Exception getError() {
		return error;
	}	

	/**
	 * Deletes a resource
	 * 
	 * @param params
	 *            the URL of the resource
	 * @return the response status code
	 */
	protected Integer deleteResource(String... params) {
		try {
			String url;
			// Only the first parameter is used, as the URL of the resource to delete.
			url = params[0];

			WebDavDelete httpDelete = new WebDavDelete(url);

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			CredentialsProvider credsProvider = httpClient
					.getCredentialsProvider();

			// The HTTP client must be set before execution. statusCode stays 0 if an exception
			// occurs before a response arrives.
			HttpResponse response = httpClient.execute(httpDelete);

			statusCode = response.getStatusLine().getStatusCode();
			// Read the body so the pooled connection is released.
			if (response.getEntity() != null) response.getEntity().consumeContent();
			
			// 204 and 200 count as success. Any other status marks failure without cancelling, so
			// deliverResult reports it through onProgress.
			if (statusCode == 204 || statusCode == 200 ) {//Success
				failed = false;
			} else {
				failed = true;
			}
		} catch (IllegalStateException e) {
			
			failed = true;
			error = e;
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute. The error is
			// stored first so its message can be reported.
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

		// On failure the status code goes to onProgress with the error message, or "" when no
		// exception occurred.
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
		return deleteResource(params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCancelled() {
        // A null callback is tolerated. A missing error is reported as "".
        if (callback != null) {
        	callback.onProgress(statusCode,(error != null) ? error.getMessage():"");
        }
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
