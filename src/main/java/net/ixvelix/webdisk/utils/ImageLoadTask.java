/*
 * An AsyncTask that loads one image for a WebImageView from an http URL or a local path. On the
 * worker thread, loadBitmap downloads remote images into a temporary file, decodes a bitmap
 * downsampled toward maxWidth and maxHeight, and sends EXIF details to the view. On the UI thread,
 * showBitmap puts the result into the view or shows an error. The view is held weakly so it can be
 * collected before the task ends.
 */
package net.ixvelix.webdisk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;

import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.views.WebImageView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	private static final String TAG = "ImageLoader";
	private final WeakReference<WebImageView> viewRef;
	private DefaultHttpClient httpClient = null;
	private String url;
	private Callback callback;
	private int maxWidth = 512;
	private int maxHeight = 512;
	private ProgressBar progressBar = null;

	/**
	 * Both limits default to 512. maxHeight takes inMaxHeight only when inMaxWidth is at most 512,
	 * and maxWidth takes inMaxWidth only when inMaxHeight is at most 512; for example, (300, 800)
	 * gives 512 by 800.
	 */
	public ImageLoadTask(final WebImageView imageView, final int inMaxWidth,
			final int inMaxHeight) {
		viewRef = new WeakReference<WebImageView>(imageView);

		if (inMaxWidth <= 512) {
			maxHeight = inMaxHeight;
		}
		if (inMaxHeight <= 512) {
			maxWidth = inMaxWidth;
		}

	}

	private void applyImageList(String fileName) {
		try {
			// retrieve the image details
			ArrayList exifList = null;

			ExifDetails exifDetails = new ExifDetails(fileName);
			exifList = exifDetails.getExifSummary();

			WebImageView ref = viewRef.get();
			if (ref != null) {
				ref.setItems(exifList);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null on a non-2xx status, an undecodable image, an I/O or URL error, or
	 * OutOfMemoryError. The finally block deletes the temporary file whenever it was created.
	 */
	protected Bitmap loadBitmap(String... params) {
		Bitmap bitmap = null;
		url = params[0];
		File f = null;
		try {
			HttpResponse res = null;

			if (url.startsWith("http")) {

				url = StringUtil.urlDecode(url);
				url = EncodingUtils.encode(url, "utf-8",
						EncodingUtils.SAFE_CHARACTERS, false);

				HttpGet request = new HttpGet(url);
				// The client is taken from WebDavClient.getInstance() once per task and reused.
				if (httpClient == null) {
					WebDavClient dava = WebDavClient.getInstance();
					httpClient = dava.getHttpClient();
				}

				res = httpClient.execute(request);
				int status = res.getStatusLine().getStatusCode();

				if (status < HttpStatus.SC_OK || status >= HttpStatus.SC_MULTIPLE_CHOICES) {
					// Read the body so the pooled connection is released.
					if (res.getEntity() != null) res.getEntity().consumeContent();
					return null;
				}
			}

			// request was successful - read the image
			if (url.startsWith("http")) {

				final HttpEntity responseEntity = res.getEntity();

				if (responseEntity != null) {
					f = File.createTempFile("webdisk", ".jpg");

					final OutputStream bos = new FileOutputStream(f);
					InputStream inputStream = responseEntity.getContent();

					long totalLengthWidth = 0;
					byte[] buff = new byte[4096];
					while (true) {
						int bytesRead = inputStream.read(buff);
						if (bytesRead <= 0) { // nothing left - end
							break;
						}

						bos.write(buff, 0, bytesRead);
						totalLengthWidth += bytesRead;
					}

					bos.close();

					Log2.debug(TAG, url);
					Log2.debug(TAG, f.getAbsolutePath());

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.outWidth = 0;
					opts.outHeight = 0;
					opts.inSampleSize = 1;

					BitmapFactory.decodeFile(f.getAbsolutePath(), opts);

					// For example, 2048x1536 with 512x512 limits gives min(4, 3) = 3, which the
					// decoder rounds down to 2, giving 1024x768.
					if (opts.outWidth > 0 && opts.outHeight > 0) {
						// Same sampling rule as FileUtils.createThumbnail: the smaller ratio of
						// actual size to max size.
						opts.inSampleSize = Math.min(opts.outWidth / maxWidth,
								opts.outHeight / maxHeight);
						opts.inJustDecodeBounds = false;

						bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
								opts);
						// For downloads, EXIF is applied only when the bounds could be read; the
						// local branch applies it regardless.
						applyImageList(f.getAbsolutePath());
					}

					// delete the file
					f.delete();
				}
			} else { // handle file
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.outWidth = 0;
				opts.outHeight = 0;
				opts.inSampleSize = 1;

				BitmapFactory.decodeFile(url, opts);

				if (opts.outWidth > 0 && opts.outHeight > 0) {
					opts.inSampleSize = Math.min(opts.outWidth / maxWidth,
							opts.outHeight / maxHeight);
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(url, opts);
				}
				applyImageList(url);
			}
		} catch (OutOfMemoryError e) {
			// Catching OutOfMemoryError turns an oversized image into a null result, which
			// showBitmap shows as an error.
			e.printStackTrace();
			bitmap = null;

			if (f != null && f.exists()) {
				f.delete();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			bitmap = null;

			if (f != null && f.exists()) {
				f.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;

			if (f != null && f.exists()) {
				f.delete();
			}

		} finally {
			if (f != null && f.exists()) {
				f.delete();
			}
		}
		return bitmap;
	}

	/**
	 * Does nothing if the view or its image child is gone. Otherwise it sets the bitmap and calls
	 * showNext, or calls showError when the bitmap is null.
	 */
	protected void showBitmap(Bitmap bitmap) {
		if (viewRef != null) {
			final WebImageView imageView = viewRef.get();

			if (imageView != null) {
				ImageView children = (ImageView) imageView.imageRef.get();

				if (children != null) {
					if (bitmap != null) {
						children.setImageBitmap(bitmap);
						imageView.showNext();
					} else {
						imageView.showError();
					}
				}
			}
		}
	}

	/**
	 * params[0] is the URL or file path.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPreExecute() {
		WebImageView imageView = viewRef.get();
		if (imageView != null) {
			// nop
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}
}
