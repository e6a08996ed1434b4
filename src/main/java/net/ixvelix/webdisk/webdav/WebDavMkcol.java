/*
 * Issues the WebDAV MKCOL method, which creates a collection, at a URI string parsed by
 * URI.create.
 */
package net.ixvelix.webdisk.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class WebDavMkcol extends HttpEntityEnclosingRequestBase{

    public WebDavMkcol(String uri) {
        super.setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "MKCOL";
    }
}
