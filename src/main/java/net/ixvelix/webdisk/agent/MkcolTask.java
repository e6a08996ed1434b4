package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;

import java.io.IOException;

import net.ixvelix.webdisk.webdav.WebDavMkcol;
import net.ixvelix.webdisk.listener.Callback;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Agent to create a directory in WebDisk.
 *
 */
public class MkcolTask extends AsyncTask<String, Void, Object> {
	private Callback callback;
	
	private DefaultHttpClient httpClient = null;
	private Exception error = null;
	private boolean failed = false;
	private int statusCode = 0;

	public MkcolTask(Callback callback) {
		this.callback = callback;
	}

	/**
	 * If the command errored this will contain the exception
	 */
	public Exception getError() {
		return error;
	}	

	/**
	 * Creates a directory on the server.
	 * 
	 * @param params -
	 *          The remote URL path
	 * @return - Response code
	 */
	protected Integer makeCollection(String... params) {
		try {
			String url;
			// Only the first parameter is used, as the URL of the collection to create.
			url = params[0];
			
			WebDavMkcol mkcol = new WebDavMkcol(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			CredentialsProvider credsProvider = httpClient
					.getCredentialsProvider();
			
			// The HTTP client must be set before execution. statusCode stays 0 if an exception
			// occurs before a response arrives.
			HttpResponse response = httpClient.execute(mkcol);

			statusCode = response.getStatusLine().getStatusCode();
			// Read the body so the pooled connection is released.
			if (response.getEntity() != null) response.getEntity().consumeContent();
			
			// 201 and 200 count as success. Any other status marks failure without cancelling, so
			// onPostExecute reports it through onProgress with "".
			if (statusCode == 201 || statusCode == 200) { 
				//Created
			} else {
				failed = true;
			}

		} catch (IllegalStateException e) {
			
			failed = true;
			error = e;
			// Cancelling makes AsyncTask call onCancelled instead of onPostExecute. The error is
			// stored first so onCancelled can report its message.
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

		// Reports failure through onProgress with the status code and the error message, or ""
		// when no exception occurred.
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
		return makeCollection(params);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCancelled() {
		// A null callback is tolerated here. A missing error is reported as "Unknown error".
		if (callback != null) {
			String message = "Unknown error";
			if (error != null) {
				message = error.getMessage();
			}
			callback.onProgress(statusCode, message);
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
