package net.ixvelix.webdisk.client;

/**
 * Parameters of one local file command: message is the source path, path the destination,
 * status the kind of item to create (1 folder, 2 file).
 */
public class FileResult {

	private String message = null;
	private String path = null;
	private Integer status = null;

	public FileResult() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
