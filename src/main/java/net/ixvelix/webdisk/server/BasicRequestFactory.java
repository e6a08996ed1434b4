/*
 * Creates a BasicHttpRequest from any method and URI, overriding DefaultHttpRequestFactory, which
 * rejects methods it does not know, such as WebDAV verbs.
 */
package net.ixvelix.webdisk.server;

import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.message.BasicHttpRequest;

class BasicRequestFactory extends DefaultHttpRequestFactory {

	/**
	 * Connection this factory was made for, fixed at construction.
	 */
	final CustomServerConnection connection;

	BasicRequestFactory(CustomServerConnection connection) {
		super();
		this.connection = connection;
	}

	public HttpRequest newHttpRequest(String method, String uri) {

		return new BasicHttpRequest(method, uri);
	}

	public HttpRequest newHttpRequest(RequestLine requestline)

	{

		return new BasicHttpRequest(requestline);
	}

}
