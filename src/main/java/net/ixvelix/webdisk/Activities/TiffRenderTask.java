/*
 * Renders each frame of a TIFF file into a temporary JPEG and builds an HTML page of image tags,
 * then posts a TiffLoadHtmlTask to the handler to show it. ImageUtil holds the open frame between
 * calls, so for each frame tiffOpen must come before the size and pixel reads, and tiffClose after
 * them. activity.goBack is called first and activity.goForward always runs at the end.
 */
package net.ixvelix.webdisk.Activities;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.ixvelix.webdisk.utils.ImageUtil;

class TiffRenderTask implements Runnable {

	final GenericViewActivity activity;
	final String tiffPath;
	final String baseUrl;

	TiffRenderTask(GenericViewActivity activity,String tiffPath,String baseUrl) {
		this.activity = activity;
		this.tiffPath = tiffPath;
		this.baseUrl = baseUrl;
	}
	
	@Override
	public void run() 
	{
		try {
			activity.goBack(); 
			StringBuffer html = new StringBuffer ();
			int numberOfFrames = ImageUtil.tiffNumberOfFrames(tiffPath);
			html.append("<html><body>");
			for (int i = 0; i < numberOfFrames; i++)
			{
				// Each frame gets a temp file whose path is recorded in activity.tempFiles, even
				// when the frame is then skipped.
				File tempFile = File.createTempFile("webdavnav", ".jpg");
				String tempPath = tempFile.getAbsolutePath();
				activity.tempFiles.add(tempPath);
				ImageUtil.tiffOpen(tiffPath,i);
				int width = ImageUtil.tiffGetWidth();
				int height = ImageUtil.tiffGetHeight();
				// Frames that are 3072 pixels or more in either dimension are not decoded; an
				// error line appears in their place.
				if (width < 3072 && height < 3072)
				{
					Bitmap bm = Bitmap.createBitmap(ImageUtil.tiffGetBytes(), ImageUtil.tiffGetWidth(), ImageUtil.tiffGetHeight(), Bitmap.Config.ARGB_8888);
					FileOutputStream tempOut = new FileOutputStream(tempFile.getAbsolutePath());
					// Written as JPEG at quality 85. The img width attribute is the frame's pixel
					// width, e.g. a frame 800 pixels wide gives width="800".
					bm.compress(Bitmap.CompressFormat.JPEG, 85, tempOut);
					tempOut.close();
					ImageUtil.tiffClose();
					html.append(String.format("<img src=\"%s\" width=\"%d\" /><br />",tempPath,width));
				}
				else
				{
					ImageUtil.tiffClose();
					html.append("<div>Unable to load image!</div>");
				}
			}			
			html.append("</body></html>");					
			activity.handler.post(new TiffLoadHtmlTask(this, html));
			
		} catch (IOException e) {
			// On an I/O error no HTML is posted, but goForward in the finally block still runs.
			e.printStackTrace();
		}
		finally {
			activity.goForward();
		}
	}	
}
