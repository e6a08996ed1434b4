/*
 * Static helpers for local file work: pruning old files under a directory, picking a drawable by
 * file extension, decoding images into drawables and center-cropped thumbnails, reading text,
 * hashing the start of a file, copying, and walking directory trees into path lists or FSItem
 * lists. The only shared state is the extension-to-icon map, which is filled on the first
 * getIconResource call and reused after that. Most methods catch I/O failures and return what they
 * gathered so far, an empty result, null or false instead of throwing.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.view.Gravity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;

public class FileUtils {
	private static final String TAG = "FileUtil";
	private static HashMap iconByExtension = null;

	/**
	 * Recursively deletes entries under dir whose last-modified time is older than the cutoff and
	 * returns how many deletions succeeded, including those in subdirectories. A null or
	 * non-directory argument returns 0. An exception ends the walk at that level and is logged,
	 * and the count so far is returned.
	 */
	public static int deleteOldFiles(File dir, int days) {
		int deleted = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					// Recursing first empties an old subdirectory so the delete below can remove
					// it, because File.delete fails on a directory that still has entries.
					if (child.isDirectory())
						deleted += deleteOldFiles(child, days);

					// The cutoff is recomputed for each child in long arithmetic; for example,
					// days=7 removes entries older than 604,800,000 ms.
					if (child.lastModified() < new Date().getTime()
							- days * DateUtils.DAY_IN_MILLIS) {
						Log2.debug(TAG, "Delete cached file " + child.getName());

						if (child.delete())
							deleted += 1;
					}
				}

			} catch (Exception e) {
				Log2.error(TAG,
						String.format("Failed to clean  cache, error %s",
								e.getMessage()));
			}
		}
		return deleted;
	}

	/**
	 * Looks up the extension from StringUtil.getExtension and falls back to the generic file icon
	 * for anything not in the table. Several extensions share an icon; for example, jpg, tif and
	 * bmp all give fileimg.
	 */
	public static int getIconResource(String path) {
		int fileIcon = R.drawable.file;
		String ext = StringUtil.getExtension(path);
		if (iconByExtension == null) {
			iconByExtension = new HashMap();
			synchronized (iconByExtension) {
				iconByExtension.put("png", R.drawable.fileimg);
				iconByExtension.put("jpg", R.drawable.fileimg);
				iconByExtension.put("jpeg", R.drawable.fileimg);

				iconByExtension.put("pdf", R.drawable.filepdf);

				iconByExtension.put("mp4", R.drawable.filemp4);
				iconByExtension.put("webm", R.drawable.filemp4);
				iconByExtension.put("mov", R.drawable.filemp4);
				iconByExtension.put("m4v", R.drawable.filemp4);

				iconByExtension.put("mp3", R.drawable.fileaudio);
				iconByExtension.put("m4a", R.drawable.fileaudio);
				iconByExtension.put("flac", R.drawable.fileaudio);

				iconByExtension.put("gz", R.drawable.filegz);
				iconByExtension.put("rar", R.drawable.filerar);
				iconByExtension.put("zip", R.drawable.filegz);

				iconByExtension.put("wav", R.drawable.filewav);
				iconByExtension.put("doc", R.drawable.filedoc);
				iconByExtension.put("docx", R.drawable.filedoc);

				iconByExtension.put("xls", R.drawable.filexls);
				iconByExtension.put("xlsx", R.drawable.filexls);
				iconByExtension.put("csv", R.drawable.filexls);

				iconByExtension.put("pages", R.drawable.filepages);
				iconByExtension.put("keynote", R.drawable.filekeynote);
				iconByExtension.put("numbers", R.drawable.filenumbers);

				iconByExtension.put("txt", R.drawable.filetxt);
				iconByExtension.put("aac", R.drawable.fileaudio);
				iconByExtension.put("py", R.drawable.filepy);

				iconByExtension.put("xml", R.drawable.filexml);
				iconByExtension.put("js", R.drawable.filejs);
				iconByExtension.put("sh", R.drawable.filesh);
				iconByExtension.put("java", R.drawable.filejava);
				iconByExtension.put("sql", R.drawable.filesql);
				iconByExtension.put("pl", R.drawable.filepl);
				iconByExtension.put("php", R.drawable.filephp);
				iconByExtension.put("css", R.drawable.filecss);

				iconByExtension.put("epub", R.drawable.fileepub);
				iconByExtension.put("odt", R.drawable.fileodt);

				iconByExtension.put("tif", R.drawable.fileimg);
				iconByExtension.put("tiff", R.drawable.fileimg);
				iconByExtension.put("bmp", R.drawable.fileimg);
			}
		}

		if (iconByExtension.containsKey(ext)) {
			// The raw map holds autoboxed Integers, so the value is cast back and unboxed.
			fileIcon = ((Integer) iconByExtension.get(ext)).intValue();
		}
		return fileIcon;
	}

	public static BitmapDrawable loadDrawable(Context mContext, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bitmap);
		return bd;
	}

	/**
	 * Reads only the image dimensions first, then decodes a downsampled copy. It center-crops that
	 * copy to width x height, or stretches it when the copy is smaller in either direction.
	 * Returns null if the dimensions can't be read or cropping throws.
	 */
	public static BitmapDrawable createThumbnail(Context mContext,
			String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass allocates no pixels, and the zero presets let the check below
		// detect a file the decoder cannot read.
		options.inJustDecodeBounds = true;
		options.outWidth = 0;
		options.outHeight = 0;
		options.inSampleSize = 1;

		BitmapFactory.decodeFile(path, options);
		BitmapDrawable ret = null;

		if (options.outWidth > 0 && options.outHeight > 0) {
			// For example, a 2000x1000 image into 200x200 gives min(10, 5) = 5, which the decoder
			// rounds down to 4, giving a 500x250 bitmap. A ratio below 1 becomes 0 and means no
			// sampling.
			options.inSampleSize = Math.min(options.outWidth / width,
					options.outHeight / height);
			options.inJustDecodeBounds = false;

			Bitmap source = BitmapFactory.decodeFile(path, options);
			int offsetX = 0, offsetY = 0;

			// After the real decode, outWidth and outHeight hold the sampled size, so for 500x250
			// into 200x200 the offsets are 150 and 25.
			if (options.outWidth > width)
				offsetX = (options.outWidth - width) / 2;

			if (options.outHeight > height)
				offsetY = (options.outHeight - height) / 2;

			try {
				Bitmap drawingBitmap = null;

				if (width <= options.outWidth && height <= options.outHeight) {
					drawingBitmap = Bitmap.createBitmap(source, offsetX,
							offsetY, width, height);
				} else {
					drawingBitmap = Bitmap.createScaledBitmap(source, width,
							height, true);
				}

				ret = new BitmapDrawable(mContext.getResources(),
						drawingBitmap);
				ret.setGravity(Gravity.CENTER);
				ret.setBounds(0, 0, width, height);

				// createBitmap may return the source itself, so the source is recycled only when a
				// separate bitmap was made.
				if (drawingBitmap != source)
					source.recycle();

			} catch (Exception e) {
				System.out.println("test");
			}
		}

		return ret;
	}

	/**
	 * Ends every line with '\n' whatever the original separators were, and returns null if reading
	 * fails.
	 */
	public static String readRawResource(Context context, int resId) {
		InputStream inputStream = context.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		return text.toString();
	}

	/**
	 * Returns lowercase hex SHA-1 of at most 200 reads of up to 8192 bytes each (at most 1,638,400
	 * bytes), so files that differ only after that point match. The empty string is returned only
	 * when SHA1 is unavailable; an unreadable file still yields a digest of whatever was hashed.
	 */
	public static String computeFingerPrint(String path) {
		MessageDigest sha1 = null;
		try {
			sha1 = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
		}

		if (sha1 != null) {
			try {
				FileInputStream fis = new FileInputStream(path);

				try {
					if (fis != null) {
						byte[] data = new byte[8192];
						int read = 0;
						int read_total = 0;
						// only the first 200 chunks are hashed
						while (read_total < 200 && (read = fis.read(data)) != -1) {
							read_total++;

							sha1.update(data, 0, read);
						}
					}
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			}

			if (sha1 != null) {
				byte[] digest = sha1.digest();
				StringBuffer digest_string = new StringBuffer("");

				for (int i = 0; i < digest.length; ++i) {
					// Adding 0x100 gives three hex digits, and dropping the first keeps a
					// zero-padded pair: byte 0x0a becomes 10a, then 0a.
					digest_string
							.append(Integer
									.toString((digest[i] & 0xff) + 0x100, 16)
									.substring(1));

				}

				return digest_string.toString();
			}
		}

		return "";
	}

	/**
	 * Collects the absolute paths of regular files under rootdir, depth first, without listing the
	 * directories. If listFiles returns null, the loop throws inside the try and the list so far
	 * is returned.
	 */
	public static ArrayList listFilesRecursive(String rootdir) {
		ArrayList files = new ArrayList();
		File root = new File(rootdir);
		File[] list = root.listFiles();
		try {
			for (File f : list) {
				if (f.isDirectory()) {
					files.addAll(listFilesRecursive(f.getAbsolutePath()));
				} else {
					files.add(new String(f.getAbsolutePath()));
				}
			}
		} catch (Exception e) {
		}

		return files;
	}

	/**
	 * Only the direct non-directory children become FSItems; there is no recursion.
	 */
	public static ArrayList listFileItems(String rootdir, boolean maIusn) {
		ArrayList files = new ArrayList();
		File root = new File(rootdir);
		File[] list = root.listFiles();
		try {
			for (File f : list) {
				if (!f.isDirectory()) {
					files.add(new FSItem(f.getName(),
							"NSFileTypeRegular", f.getAbsolutePath(),
							new Date(f.lastModified()), Double.valueOf(f
									.length()), maIusn));
				}
			}
		} catch (Exception e) {
		}

		return files;
	}

	/**
	 * The "dir" entry holds rootdir, when it is a directory, followed by its subdirectories in
	 * pre-order. The "files" entry holds every file path below it. Each recursive call returns
	 * this same shape and is merged into this level.
	 */
	public static HashMap listFolderContents(String rootdir) {
		ArrayList localDir = new ArrayList();
		ArrayList localFilePaths = new ArrayList();
		File root = new File(rootdir);
		File[] list = root.listFiles();

		if (root.isDirectory()) {
			localDir.add(rootdir);
		}

		try {
			for (File f : list) {
				if (f.isDirectory()) {
					HashMap sub = listFolderContents(f.getAbsolutePath());
					localDir.addAll((Collection) sub.get("dir"));
					localFilePaths.addAll((Collection) sub.get("files"));
				} else {
					localFilePaths.add(new String(f.getAbsolutePath()));
				}
			}
		} catch (Exception e) {
		}

		HashMap response = new HashMap();
		response.put("dir", localDir);
		response.put("files", localFilePaths);

		return response;
	}

	/**
	 * Never overwrites an existing destination, and returns true only after both streams close
	 * without error.
	 */
	public static boolean copy(final File sourceFile, final File destFile) {
		boolean ret = false;

		if (sourceFile.exists() && !destFile.exists()) {
			try {
				final OutputStream os = new FileOutputStream(destFile);
				try {
					final InputStream is = new FileInputStream(sourceFile);
					try {
						final byte[] buff = new byte[8192];
						int count;

						while ((count = is.read(buff)) != -1) {
							os.write(buff, 0, count);
						}

						os.flush();
					} finally {
						is.close();
					}
				} finally {
					os.close();
				}

				ret = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}

	/**
	 * Unlike readRawResource, a failure is logged and the text read so far, possibly empty, is
	 * returned.
	 */
	public static String readFile(String path) {
		StringBuilder text = new StringBuilder();
		File f = new File(path);
		try {
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;

			try {
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append('\n');
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			Log2.error(TAG, "Error loading file " + e.getLocalizedMessage());
		}

		return text.toString();
	}

	/**
	 * Pre-order walk: each directory's FSItem, which has no size, comes before the items inside
	 * it.
	 */
	public static ArrayList listAllItems(String rootdir, boolean maIusn) {
		ArrayList files = new ArrayList();
		File root = new File(rootdir);
		File[] list = root.listFiles();
		try {
			for (File f : list) {
				if (f.isDirectory()) {
					files.add(new FSItem(f.getName(),
							"NSFileTypeDirectory", f.getAbsolutePath(),
							new Date(f.lastModified())));

					files.addAll(listAllItems(f.getAbsolutePath(), maIusn));
				} else {
					files.add(new FSItem(f.getName(),
							"NSFileTypeRegular", f.getAbsolutePath(),
							new Date(f.lastModified()), Double.valueOf(f
									.length()), maIusn));
				}
			}
		} catch (Exception e) {
		}

		return files;
	}

}
