package net.ixvelix.webdisk.client;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Base of the WebDAV commands in commandui. WebDavClient hands each command the shared
 * HTTP client and the server's base URL before calling execute.
 */
public abstract class DavCommand {

	private DefaultHttpClient httpClient = null;
	private String baseUrl = null;

	public abstract void execute(String command, DavResult params);

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Server root URL, decoded and slash-terminated.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
