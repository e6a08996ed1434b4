/*
 * Builds a WebDAV PROPFIND request with Depth 1 and an XML content type preset, so by default it
 * asks about the target and its immediate children.
 */
package net.ixvelix.webdisk.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class WebDavPropfind extends HttpEntityEnclosingRequestBase{

    public WebDavPropfind(String uri) {
        super();
        setDepth(1);
        super.setURI(URI.create(uri));
        setHeader("Content-Type", "text/xml");
    }

    public void setDepth(int depth) {
        setHeader("Depth", String.valueOf(depth));
    }

    public void setDepth(String depth) {
        setHeader("Depth", depth);
    }

    @Override
    public String getMethod() {
        return "PROPFIND";
    }
}
