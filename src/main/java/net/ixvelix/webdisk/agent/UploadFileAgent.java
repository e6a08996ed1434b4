/*
 * Uploads a local file to a WebDAV URL with a PUT on a background thread and reports the status to
 * a Callback. uploadFile picks a Content-Type from the file extension, wraps the file in an
 * UploadFileEntity that is given relayHandler, and sends it through the client from setHttpClient.
 * Progress posted to relayHandler is copied by UploadProgressHandler onto progressHandler.
 * Failures that call cancel end in onCancelled and onError, while a bad status or an IOException
 * ends in deliverResult.
 */
package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;

import net.ixvelix.webdisk.upload.UploadFileEntity;
import net.ixvelix.webdisk.webdav.WebDavPut;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This is a worker class that will upload a file to the server
 */
public class UploadFileAgent extends AsyncTask<String, Void, Object> {

	private static final String TAG = "UploadFileAgent";
	
	private DefaultHttpClient httpClient = null;
	private Callback callback;
	private Exception exception = null;
	private boolean failed = false;
	private int statusCode = 0;
	/**
	 * Package-private so UploadProgressHandler can forward relayed progress messages to it.
	 */
	Handler progressHandler= null;
	private Handler relayHandler = null;
	
	
	
	public UploadFileAgent(Callback callback, Handler progressHandler) {
		this.callback = callback;
		this.progressHandler = progressHandler;
		// The no-argument Handler constructor binds to the calling thread's Looper, so the agent
		// has to be built on a thread that has one, normally the UI thread.
		relayHandler = new UploadProgressHandler(this);
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * This is where we do the upload of the file to the server.
	 */
	protected Integer uploadFile(String... params) {
		try {
			String inputFileString = params[0];
			String destFileString = params[1];
			
			WebDavPut put = new WebDavPut(destFileString);
			
			File inputFile = new File(inputFileString);

			put.setHeader("Accept", "*/*");
			put.setHeader("Keep-Alive", "115");

			// The extension is lowercased before lookup, so JPG maps like jpg to image/jpeg; an
			// extension with no mapping falls back to application/octet-stream.
			String extension = StringUtil.getExtension(inputFileString);
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
			String newMimeType = myMime.getMimeTypeFromExtension(extension.toLowerCase());

			if(newMimeType != null && newMimeType.length() > 0) {
				put.setHeader("Content-Type", newMimeType);
			} else {
				newMimeType = "application/octet-stream";
				put.setHeader("Content-Type", newMimeType);
			}


			UploadFileEntity putEntity = new UploadFileEntity(inputFile, newMimeType, relayHandler);

			put.setEntity(putEntity);


			HttpResponse response = httpClient.execute(put);

			statusCode = response.getStatusLine().getStatusCode();
			// Read the body so the pooled connection is released.
			if (response.getEntity() != null) response.getEntity().consumeContent();
			if(statusCode >= 200 && statusCode < 300)
				failed = false;
			else {
				failed = true;
			}
			
		} catch (NullPointerException e) {
			// This path records the exception and cancels without setting failed, so the report
			// comes from onCancelled as onError with an empty message.
			Log2.log(TAG, "Null error " + e.getLocalizedMessage());
			exception = e;
			cancel(true);
		}
		catch (IllegalStateException e) {
			Log2.log(TAG, "IllegalStateException error " + e.getLocalizedMessage());
			failed = true;
			exception = e;
			cancel(true);
		} catch (ClientProtocolException e) {
			Log2.log(TAG, "ClientProtocolException error " + e.getLocalizedMessage());
			failed = true;
			exception = e;
			cancel(true);
		} catch (IOException e) {
			// Unlike the other catches this does not cancel, so onPostExecute runs and
			// deliverResult passes the status code, 0 if no reply came, and the exception message
			// to onProgress.
			Log2.log(TAG, "IOException error " + e.getLocalizedMessage());
			failed = true;
			exception = e;
		}

		return statusCode;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}



	protected void deliverResult(Integer result) {
		if(failed || isCancelled()) {
			Log2.log(TAG, "Upload agent failed" + failed + " : " + result);
			
			String errorMessage = "";
			if(exception != null) {
				errorMessage = exception.getMessage();
			}
			callback.onProgress(statusCode, errorMessage);
		}
		else
			callback.onResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	public boolean isFailed() {
		return failed;
	}


	@Override
	protected Object doInBackground(String... params) {
		Object returnValue = uploadFile(params);
		return returnValue;
	}

	@Override
	protected void onCancelled() {
		callback.onError("");
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((Integer) result);
	}
}
