/*
 * Server connection that swaps in a BasicRequestFactory bound to itself through the
 * createHttpRequestFactory hook, so request lines of any method are parsed into requests.
 */
package net.ixvelix.webdisk.server;

import org.apache.http.HttpRequestFactory;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.DefaultHttpServerConnection;

class CustomServerConnection extends DefaultHttpServerConnection {
	final WebDavServer server;

	CustomServerConnection(WebDavServer server) {
		super();
		this.server = server;
	}

	public DefaultHttpRequestFactory newRequestFactory() {

		return new BasicRequestFactory(this);
	}

	@Override
	public HttpRequestFactory createHttpRequestFactory() {

		return newRequestFactory();
	}

}
