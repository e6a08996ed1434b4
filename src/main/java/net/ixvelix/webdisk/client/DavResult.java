package net.ixvelix.webdisk.client;

import java.util.HashMap;

/**
 * Parameters of one WebDAV command: the fields each command reads are listed in its
 * execute method (path, owner, contentType, payload, headers).
 */
public class DavResult {

	private String path = null;
	private String owner = null;
	private String contentType = null;
	private Object payload = null;
	private HashMap headers = null;

	public DavResult() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * Same as getPayload: the stack commands read their list under this name.
	 */
	public Object getData() {
		return payload;
	}

	public HashMap getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap headers) {
		this.headers = headers;
	}
}
