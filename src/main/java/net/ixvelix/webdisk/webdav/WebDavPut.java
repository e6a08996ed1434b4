/*
 * Issues an HTTP PUT to a target given either as a URI string, parsed by URI.create, or as a ready
 * URI object.
 */
package net.ixvelix.webdisk.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class WebDavPut extends HttpEntityEnclosingRequestBase{
	public final static String METHOD = "PUT";

	public WebDavPut(String uri){
		super.setURI(URI.create(uri));
	}

	public WebDavPut(URI uri) {
        super.setURI(uri);
	}

	@Override
	public String getMethod() {
		return METHOD;
	}

}
