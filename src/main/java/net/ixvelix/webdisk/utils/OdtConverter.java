/*
 * Converts an ODF document into one HTML preview file. convert empties the cache folder and both
 * buffers, then starts a ConvertTask thread; that task calls unpack to extract the archive and set
 * the file paths, then runs StyleHandler and BodyHandler. Both handlers append to bodyHtml and
 * stylesCss and map formatting attributes through extractStyleProps. Results reach the listener
 * through mainHandler.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;

import net.ixvelix.webdisk.models.AppSettings;

import org.xml.sax.Attributes;

public class OdtConverter extends DocumentConverter {
	private static final String LOG_TAG = "ODTParser";
	/**
	 * Starts as the cache "odt" folder and is replaced by the extracted folder once unpack
	 * succeeds.
	 */
	private String workDir;
	private File tempDir = null;
	String stylesPath;
	/**
	 * Created with no arguments, so it posts to the looper of the thread that constructs the
	 * converter, and listener callbacks run there.
	 */
	Handler mainHandler = new Handler();
	StringBuffer bodyHtml = new StringBuffer();
	StringBuffer stylesCss = new StringBuffer();

	@Override
	public void convert(Context context, String path, boolean deleteOriginal) {
		workDir = StringUtil.joinPath(AppSettings.getInstance().getCacheDir(), "odt");
		workDir = StringUtil.addTrailingSlash(workDir);

		// Clear Cache
		deleteRecursive(new File(workDir));
		// The previous extraction is deleted above and the buffers are emptied here, since the
		// handlers only append to them.
		bodyHtml.setLength(0);
		stylesCss.setLength(0);

		new Thread(new ConvertTask(this, path, deleteOriginal)).start();
	}

	final String unpack(String path) {
		// On success the returned folder becomes workDir and holds content.xml, styles.xml and the
		// preview.html that will be written.
		String dir = new ZipArchiver().extract(path, workDir);
		if (dir == null)
			return null;
		String result;
		workDir = dir;
		result = StringUtil.joinPath(dir, "content.xml");
		stylesPath = StringUtil.joinPath(dir, "styles.xml");
		outputPath = StringUtil.joinPath(dir, "preview.html");

		return result;
	}

	public static void clearOdtCache() {
		String dir = StringUtil.joinPath(AppSettings.getInstance().getCacheDir(), "odt");
		deleteRecursive(new File(dir));
	}

	/**
	 * Copies the ODF formatting attributes of one property element into currentProps as CSS
	 * declarations, and only while inStyle is set. Setting a key again replaces the earlier value,
	 * so a style's own properties override those copied from its parent.
	 */
	void extractStyleProps(boolean inStyle, HashMap currentProps,
			Attributes attributes) {
		try {
			if (inStyle) {
				String marginTop = attributes.getValue("fo:margin-top");
				String marginBottom = attributes.getValue("fo:margin-bottom");
				String marginLeft = attributes.getValue("fo:margin-left");
				String marginRight = attributes.getValue("fo:margin-right");
				String indent = attributes.getValue("fo:text-indent");

				if (marginTop != null)
					currentProps.put("margin-top", marginTop);
				if (marginBottom != null)
					currentProps.put("margin-bottom", marginBottom);
				if (marginLeft != null)
					currentProps.put("margin-left", marginLeft);
				if (marginRight != null)
					currentProps.put("margin-right", marginRight);
				if (indent != null)
					currentProps.put("text-indent", indent);

				String fontName = attributes.getValue("style:font-name");
				String fontSize = attributes.getValue("fo:font-size");
				String fontWeight = attributes.getValue("fo:font-weight");
				String fontStyle = attributes.getValue("fo:font-style");
				String color = attributes.getValue("fo:color");
				String textDecoration = attributes.getValue("style:text-underline-style");

				// Only a solid underline becomes text-decoration underline; other underline styles
				// add nothing.
				if (textDecoration != null) {
					if (textDecoration.equals("solid"))
						currentProps.put("text-decoration", "underline");
				}
				// The font name is quoted so a name with spaces stays one family.
				if (fontName != null)
					currentProps.put("font-family",
							String.format("\"%s\"", fontName));
				if (fontSize != null)
					currentProps.put("font-size", fontSize);
				if (fontWeight != null)
					currentProps.put("font-weight", fontWeight);
				if (fontStyle != null)
					currentProps.put("font-style", fontStyle);
				if (color != null)
					currentProps.put("color", color);

				// Table props
				String width = attributes.getValue("style:width");

				String border = attributes.getValue("table:border-model");
				// The border model "collapsing" maps to collapse, and any other value maps to
				// separate.
				if (border != null) {
					if (border.equals("collapsing"))
						currentProps.put("border-collapse", "collapse");
					else
						currentProps.put("border-collapse", "separate");
				}

				if (width != null)
					currentProps.put("width", width);

				// Cell props
				width = attributes.getValue("style:column-width");
				// A column width on the same element replaces style:width, since both write the
				// width key.
				if (width != null)
					currentProps.put("width", width);

				String bgColor = attributes.getValue("fo:background-color");
				if (bgColor != null) {
					currentProps.put("background-color", bgColor);
				}

				String top = attributes.getValue("fo:border-top");
				String right = attributes.getValue("fo:border-right");
				String bottom = attributes.getValue("fo:border-bottom");
				String left = attributes.getValue("fo:border-left");

				if (top != null)
					currentProps.put("border-top", top);
				if (right != null)
					currentProps.put("border-right", right);
				if (bottom != null)
					currentProps.put("border-bottom", bottom);
				if (left != null)
					currentProps.put("border-left", left);

				String vAlignment = attributes.getValue("style:text-position");
				// Any text position forces font-size 58%, replacing fo:font-size from the same
				// element; "super 58%" also gives vertical-align super, and "sub 58%" gives sub.
				if (vAlignment != null) {
					currentProps.put("font-size", "58%");
					if (vAlignment.startsWith("super"))
						currentProps.put("vertical-align", "super");
					else if (vAlignment.startsWith("sub"))
						currentProps.put("vertical-align", "sub");
				}

				String hAlignment = attributes.getValue("fo:text-align");
				if (hAlignment != null)
					currentProps.put("text-align", hAlignment);

				String lineHeight = attributes.getValue("fo:line-height");
				if (lineHeight != null)
					currentProps.put("line-height", lineHeight);
			}
		} catch (Exception e) {
			// Declarations put before the failing attribute read are kept.
			return;
		}
	}

	/**
	 * Deletes children before their folder, depth first, and returns whether the top item itself
	 * was deleted, which is false when it did not exist.
	 */
	private static boolean deleteRecursive(File dir) {
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return dir.delete();
	}
}
