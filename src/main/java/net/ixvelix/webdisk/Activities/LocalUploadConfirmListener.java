/*
 * Confirmation handler that starts an upload of a local item to the browser's root URI through the
 * WebDAV client. A folder is sent as one folder-upload command carrying its listed contents. A
 * single file is sent as an upload command carrying its path and base name.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;

class LocalUploadConfirmListener implements DialogInterface.OnClickListener {

	final LocalBrowser browser;
	final FSItem item;
	
	LocalUploadConfirmListener (LocalBrowser browser,FSItem item)
	{
		this.browser = browser;
		this.item = item;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int position)
    {
	
		if (item.isDirectory())
		{
	
			// Subfolders come first in the payload and files after them, because the file
			// collection is appended to the directory list.
			HashMap list = FileUtils.listFolderContents(item.getLocalPath());
			ArrayList payload = (ArrayList)list.get("dir");
			Collection files = (Collection)list.get("files");
			payload.addAll(files);
		
			DavResult result = new DavResult ();
			// For a folder upload, both the content type and the path hold the destination root
			// URI.
			result.setContentType(browser.rootUri);
			result.setPath(browser.rootUri);
			result.setPayload(payload);						
			browser.webDavClient.execute("kDAVFolderUploadResourceCommand", result, browser, browser);
		}
		else 
		{
			DavResult result = new DavResult ();
			result.setPath(item.getLocalPath());
			// The file's base name travels in the owner field, and the content type again holds
			// the destination root URI.
			result.setOwner(StringUtil.getBaseName(item.getLocalPath()));
			result.setContentType(browser.rootUri);			
			browser.webDavClient.execute("kDAVUploadResourceCommand", result, browser, browser);
		}
    }
}
