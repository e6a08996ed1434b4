package net.ixvelix.webdisk.agent;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import net.ixvelix.webdisk.client.CertificateValidationException;
import net.ixvelix.webdisk.ssl.PasswordRequiredException;
import net.ixvelix.webdisk.webdav.WebDavPropfind;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.PropfindParser;
import net.ixvelix.webdisk.utils.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class DirectoryListTask extends AsyncTask<String, Void, Object> {

	private static final String TAG = "DirectoryListAgent";

	private DefaultHttpClient httpClient = null;
	private Exception error = null;
	
	private boolean failed = false;
	
	private int statusCode = 0;
	
	private boolean includeHidden = false;
	private boolean useDepth = false;
	private boolean parseDetails = false;
	private String depth = null;
	private int sortOrder = 0;
	
	private String redirectLocation = null;

	private Callback callback;
	
	public DirectoryListTask(Callback callback) {
		this.callback = callback;
	}
	
	/**
	 * If the command errored this will contain the exception
	 */
	public Exception getError() {
		return error;
	}

	public String getDepth() {
		return depth;
	}
	
	
	/**
	 * Sends a PROPFIND for the URL, following up to four redirects,
	 * and parses the listed items.
	 * @param params
	 * @return the parsed items, or null on failure
	 */
	protected ArrayList listDirectory(String...params) {
		String url = params[0];
		
		int redirectCount = 0;
		
		Boolean loop = true;
		String body = null;
		
		while (loop) {
		
			try {
				Log2.debug(TAG, url);

				WebDavPropfind httpPropfind = new WebDavPropfind(url);
				
				// Without useDepth no Depth header is sent. With useDepth but no depth set,
				// "infinity" is sent.
				if (useDepth) {
					if (depth == null) {
						httpPropfind.setDepth("infinity");
					} else {
						httpPropfind.setDepth(depth);
					}
				}
				
				String entity = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"
						+ "<D:propfind xmlns:D=\"DAV:\"><D:prop><D:getlastmodified/><D:getcontentlength/><D:resourcetype/></D:prop></D:propfind>\n";
				
				httpPropfind.setEntity(new StringEntity(entity));
				// The HTTP client must be set before execution.
				HttpResponse response = httpClient.execute(httpPropfind);
				if (response != null) {
					statusCode = response.getStatusLine().getStatusCode();
				}
				
				// Only 301, 302 and 307 are followed. Any other status ends the loop and its body
				// is read.
				loop = (statusCode == 307 || statusCode == 302 || statusCode == 301 ? true : false);
				
				if (!loop) {
					if (response != null) {
						HttpEntity responseEntity = response.getEntity();
						if (responseEntity.isChunked()) {
							body = StringUtil.readStream(responseEntity.getContent());
						} else {
							body = StringUtil.readStream(responseEntity.getContent());
						}
					}
				} //if not loop
				else {
					//Prepare next loop
					redirectCount++;
					// The fifth redirect in a row is not followed. The loop then ends holding the
					// 3xx status, with no body, and fails below as "Unknown error:301" for a 301.
					// For example, redirects 1 to 4 are followed, but redirect 5 stops.
					if (redirectCount < 5 && response != null) {
						// Read the redirect body so the pooled connection is released.
						if (response.getEntity() != null) response.getEntity().consumeContent();
						Header location = response.getFirstHeader("Location");
						url = location.getValue();
						// Keeps the latest redirect target. deliverResult sends it in place of the
						// error message on a 401.
						redirectLocation = "" + url;
						loop = true;
					} else {
						loop = false;
					}
				} //if loop
				
			} catch (IllegalArgumentException ex) {
				failed = true;
				error = ex;
				loop = false;
				
			} catch (IllegalStateException e) {
				failed = true;
				error = e;
				cancel(true);
				loop = false;
				
			} catch (HttpResponseException htpex) {
				statusCode = htpex.getStatusCode();
				failed = true;
				error = htpex;
				cancel(true);
				loop = false;
				
			} catch (ClientProtocolException e) {
				failed = true;
				error = e;
				cancel(true);
				loop = false;
				
			} catch (SocketTimeoutException ste) {
				failed = true;
				error = new Exception("The connection has timed out!");
				loop = false;
				
			} catch (IOException ex) {
				Log2.error(TAG, "Error: " + ex);
				
				failed = true;
				error = ex;
				loop = false;
				
				//Check if the certificate has changed
				if (ex.getCause() instanceof CertificateValidationException) {
					Log2.error(TAG, "Certificate has changed");
					statusCode = 666;
					// The message must be the bare thumbprint, which only the cause carries.
					error = (Exception) ex.getCause();
				} else if (ex.getCause() instanceof PasswordRequiredException) {
	                // 4001 marks a missing .p12 password. The message check below covers the case
	                // where the socket factory rewrapped the exception with only its text, which
	                // starts with "Password".
	                statusCode = 4001;
	            } else {
	            	if (ex.getMessage() != null && ex.getMessage().startsWith("Password") ) {
	            		statusCode = 4001; //password required.
	            	}
	            }
			}
			
			// Any failure stops the loop, including ones that did not cancel.
			if (failed==true) {
				loop = false;
			}
		
		} //while following redirects

		try {
			ArrayList list = null;
			// Any status below 300 with a body is parsed, which includes the 207 multistatus a
			// PROPFIND normally returns. The final URL after redirects is passed to the parser.
			if (body != null && statusCode < 300) {
				PropfindParser pfp = new PropfindParser();
				pfp.setFilesExcluded(includeHidden);
				pfp.setFoldersExcluded(parseDetails);
				pfp.setDepth(sortOrder);
				
				list = pfp.parseItems(body, url);
				
				// A null parse result is treated as failure even though the request succeeded.
				if (list == null) {
					failed = true;
					error = new Exception("An error occurred parsing the response!");
				} 
			} else {
				failed= true;
				// Keeps any earlier exception. Otherwise a message is built from the status, for
				// example "Forbidden error:403" or "Unknown error:0" when no status was received.
				if(error == null) {
					
					if (statusCode == 403) {
						error = new Exception("Forbidden error:" + statusCode);
					} else {
						error = new Exception("Unknown error:" + statusCode);
					}
				}
			}
			return list;
		} catch (Exception e) {
			// Any parse exception yields null and marks the task as failed.
			System.out.println(e);
			failed = true;
			error = e;
			return null;
		}
	
	}

 

	/**
	 * @return the httpClient
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setDepth(String depth) {
		this.depth = depth;
	}

	/**
	 * Override this to change what the result of the command is sent to the
	 * handler
	 * 
	 * @param list
	 */
	protected void deliverResult(ArrayList list) {
        if (callback != null) {
			if (! failed && ! isCancelled()) {
				/* send result to broker */
	            callback.onResult(list);
	        } else {
	        	// On a 401 after a redirect, the callback receives the last redirect target
	        	// instead of an error message.
	        	if (statusCode == HttpStatus.SC_UNAUTHORIZED && redirectLocation!=null) {
	        		callback.onProgress(statusCode,redirectLocation);
	        	} else {
	        		callback.onProgress(statusCode,(error != null) ? error.getMessage():"");
	        	}
	        }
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
	 * @param parseDetails
	 *            the parseDetails to set
	 */
	public void setParseDetails(boolean parseDetails) {
		this.parseDetails = parseDetails;
	}

	/**
	 * @return the useDepth
	 */
	public boolean isUseDepth() {
		return useDepth;
	}

	/**
	 * @return the redirectLocation
	 */
	public String getRedirectLocation() {
		return redirectLocation;
	}

	/**
	 * @param includeHidden
	 *            the includeHidden to set
	 */
	public void setIncludeHidden(boolean includeHidden) {
		this.includeHidden = includeHidden;
	}

	/**
	 * @param useDepth
	 *            the useDepth to set
	 */
	public void setUseDepth(boolean useDepth) {
		this.useDepth = useDepth;
	}

	@Override
	protected Object doInBackground(String... params) {
		return listDirectory(params);
	}

	@Override
	protected void onCancelled() {
        if (callback != null) {
        	callback.onProgress(statusCode,(error != null) ? error.getMessage():"");
        }
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((ArrayList) result);
	}

	@Override
	protected void onPreExecute() {

	}
}
