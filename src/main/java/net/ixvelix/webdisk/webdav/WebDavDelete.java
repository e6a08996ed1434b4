/*
 * An entity-enclosing request issuing DELETE to a URI string parsed by URI.create, so a body may
 * be attached.
 */
package net.ixvelix.webdisk.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class WebDavDelete extends HttpEntityEnclosingRequestBase{

    public WebDavDelete(String uri) {
        super.setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return "DELETE";
    }

}
