/*
 * Sends the WebDAV COPY method to a URI string parsed with URI.create, with an optional request
 * body.
 */
package net.ixvelix.webdisk.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class WebDavCopy extends HttpEntityEnclosingRequestBase{

    public WebDavCopy(String uri) {
        super.setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "COPY";
    }

}
