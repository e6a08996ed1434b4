package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.ixvelix.webdisk.client.CertificateValidationException;
import net.ixvelix.webdisk.client.ThumbprintTrustManager;
import net.ixvelix.webdisk.ssl.PasswordRequiredException;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This is a worker class that will download a file from a remote server.
 */
public class DownloadFileAgent extends AsyncTask<String, Void, Object> {

	private static final String TAG = "DownloadFileAgent";
	
	private DefaultHttpClient httpClient = null;
	private Callback callback;
	private Exception exception = null;
	private boolean failed = false;
	private int statusCode = 0;
	private Handler handler = null;
	
	public DownloadFileAgent(Callback callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * This is the method that does the work.
	 */
	protected String downloadFile(String... params) {
		String targetString = null;
		
		try {
			String targetUrl = params[0];
			
			targetString = params[1];
			
			HttpGet get = new HttpGet(params[0]);
			Long bytesCopied = 0L;
			HttpResponse response = httpClient.execute(get);
			

			FileOutputStream fileOut = null;

			if(response != null) {
				
				statusCode = response.getStatusLine().getStatusCode();
				
				String fileName = StringUtil.getFileNameFromUrlString(targetUrl);

				// if it's a 301, 302 or 307, then we need to follow the
				// redirect
				if(statusCode == 307 || statusCode == 302 || statusCode == 301) {
					Header locationHeader = response.getFirstHeader("Location");
					String locationHeaderValue = locationHeader.getValue();
					// Read the redirect body so the pooled connection is released.
					if (response.getEntity() != null) response.getEntity().consumeContent();
					
					// need to disable thumbprint cert check while we do any
					// location header fetches
					ThumbprintTrustManager.disableThumbprintCheck = true;
					
					get = new HttpGet(locationHeaderValue);
					response = httpClient.execute(get);
					
					statusCode = response.getStatusLine().getStatusCode();

					// re-enable thumbprint checking
					ThumbprintTrustManager.disableThumbprintCheck = false;
				}
				
				if(statusCode >= 200 && statusCode < 300) {

					HttpEntity entity = response.getEntity();

					if(entity != null) {

						int lastPercent = -1;

						fileOut = new FileOutputStream(new File(targetString));
						boolean copied = false;
						try {
						

						InputStream in = entity.getContent();

						Long totalBytes = entity.getContentLength();
						byte[] buffer = new byte[4096];
						int len1 = 0;


						while((len1 = in.read(buffer)) > 0 && !isCancelled()) {
							fileOut.write(buffer, 0, len1);

							bytesCopied += len1;

							// Create a message to update the progress
							if(totalBytes.longValue() != -1) {
								// need to show progress
								int percent = (int) (((float)bytesCopied / totalBytes.longValue()) * 100 );

								if(percent != lastPercent) {
									// send a message to the main thread
									Message msg = new Message();
									msg.arg1 = percent;
									msg.obj = fileName;

									handler.sendMessage(msg);

									lastPercent = percent;
								}
							}
							else {
								// we can't show progress

								int kbCopied = (int) (bytesCopied / 1024);

								if(kbCopied != lastPercent) {
									// send a message to the main thread
									Message msg = new Message();
									msg.arg1 = -1;
									msg.arg2 = kbCopied;
									msg.obj = fileName;

									handler.sendMessage(msg);

									lastPercent = kbCopied;
								}
							}
						}
						copied = true;
						} finally {
						// A failed copy leaves the body unread: drop the connection.
						if (!copied) get.abort();
						fileOut.close();
						}
						// A cancelled download leaves the body unread: drop the connection.
						if (isCancelled()) get.abort();
					}
				} else {
					// Any other final status is a failed download.
					failed = true;
					// Read the error body so the pooled connection is released.
					if (response.getEntity() != null) response.getEntity().consumeContent();
				}

			}
		}
		catch (IllegalStateException e) {
			failed = true;
			exception = e;
		} catch (ClientProtocolException e) {
			failed = true;
			exception = e;
		} catch (IOException e) {
			failed = true;
			exception = e;
			
			Throwable cause = e.getCause();
			if(cause instanceof CertificateValidationException) {
				// this means our thumbprint detection diagnosed a certificate validation
				// problem.
				Log2.log(TAG, "Certificate has changed");
				statusCode = 666;
				// The message must be the bare thumbprint, which only the cause carries.
				exception = (Exception) cause;
			}
			else if(cause instanceof PasswordRequiredException) {
				// if it's a PasswordRequiredException, set the status code to
				// one we can
				// know about
				statusCode = 4001;
			}
			else {
				// we don't know what happened
				String messageString = e.getMessage();
				if(messageString != null && messageString.startsWith("Password")) {
					statusCode = 4001;
				}
			}
		}
		finally {
			ThumbprintTrustManager.disableThumbprintCheck = false;
		}
		
		if(failed) {
			cancel(true);
			return null;
		}
		else {
			return targetString;
		}
	}
	
	
	

	public HttpClient getHttpClient() {
		return httpClient;
	}



	protected void notifyResult(String result) {
		if(callback != null) {
			if(failed || isCancelled()) {
				String errorMessage = "";
				if(exception != null) {
					errorMessage = exception.getMessage();
				}
				callback.onProgress(statusCode, errorMessage);
			} 
			else {
				callback.onResult(result);
			}
		}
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
	protected Object doInBackground(String... values) {
		Object returnValue = downloadFile(values);
		return returnValue;
	}

	@Override
	protected void onCancelled() {
		if(callback != null) {
			String errorMessage = "Unknown error";
			if(exception != null) {
				errorMessage = exception.getMessage();
			}
			callback.onProgress(statusCode, errorMessage);
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((String) result);
	}
}
