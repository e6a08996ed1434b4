/*
 * Sends the WebDAV MOVE method to a URI string parsed by URI.create; a request body may be
 * attached.
 */
package net.ixvelix.webdisk.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class WebDavMove extends HttpEntityEnclosingRequestBase{

    public WebDavMove(String uri) {
        super.setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "MOVE";
    }

}
