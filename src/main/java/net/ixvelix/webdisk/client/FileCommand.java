package net.ixvelix.webdisk.client;

/**
 * Base of the local file commands in file/command. FileClient hands each command the local
 * root folder before calling execute.
 */
public abstract class FileCommand {

	private String baseUrl = null;

	public abstract void execute(String command, FileResult params);

	/**
	 * Local root folder set with FileClient.setCurrentFolder.
	 */
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
