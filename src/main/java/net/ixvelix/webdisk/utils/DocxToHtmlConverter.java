/*
 * Converts a DOCX file into a single HTML preview. convert wipes the cache/docx work directory and
 * the output buffers, then starts a DocxConversionTask thread. That task calls extractDocx to
 * unpack the archive and set the part paths, and it uses the buffers, maps and handler held here.
 * readColorAttribute turns color attributes into CSS colors, and clearCache and deleteRecursive
 * remove the work tree.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;

import net.ixvelix.webdisk.models.AppSettings;

import org.xml.sax.Attributes;

public class DocxToHtmlConverter extends DocumentConverter {

	private static final String TAG = "DOCXParser";
	String workDir;
	String stylesPath;
	String relsPath;
	String numberingPath;
	private File tempFile = null;
	/**
	 * Created on the thread that builds the converter and bound to its Looper, so listener
	 * callbacks posted by the task run on that thread.
	 */
	Handler handler = new Handler();
	StringBuffer bodyHtml = new StringBuffer();
	StringBuffer styleCss = new StringBuffer();
	HashMap relationships = new HashMap();
	HashMap numberings = new HashMap();

	final String extractDocx(String srcDoc) {

		ZipArchiver arch = new ZipArchiver();
		String extractedDir = arch.extract(srcDoc, workDir);
		if (extractedDir != null) {
			// workDir is replaced by the directory the archive was extracted into, and every part
			// path is built from it.
			this.workDir = extractedDir;
			String docFile =  StringUtil.joinPath(extractedDir,"word/document.xml");
			this.stylesPath =  StringUtil.joinPath(extractedDir,"word/styles.xml");
			this.relsPath =  StringUtil.joinPath(extractedDir,"word/_rels/document.xml.rels");
			this.numberingPath =  StringUtil.joinPath(extractedDir,"word/numbering.xml");
			this.outputPath =  StringUtil.joinPath(extractedDir,"word/preview.html");
			return docFile;
		}
		return null;
	}

	String readColorAttribute(Attributes attributes, String attrName, boolean black) {
		String color = null;
		String value = attributes.getValue(attrName);
		// "auto" gives black only when black is true, otherwise null. "#ff0000" is kept as is,
		// "ff0000" becomes "#ff0000", and a missing attribute gives null.
		if (value != null && value.equals("auto")) {
			if (black)
				color = "#000000";
		} else if (value != null && value.startsWith("#"))
			color = value;
		else if (value != null)
			color = "#" + value;
		return color;
	}

	public static void clearCache()
	{
		String cacheDir = AppSettings.getInstance().getCacheDir();
		String path =  StringUtil.joinPath(cacheDir, "docx");
		File f = new File(path);
		deleteRecursive(f);
	}

	private static boolean deleteRecursive(File fileOrDirectory) {
		// Children are deleted first, so each directory is empty by the time its own delete runs.
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		}

		// rename before deleting so the old path can be reused right away
		String newName = fileOrDirectory.getAbsolutePath() + System.currentTimeMillis();
		File newFile = new File(newName);
		// If the rename fails, the delete targets the new name, which does not exist, so the entry
		// stays and false is returned.
		fileOrDirectory.renameTo(newFile);
		return newFile.delete();
	}

	@Override
	public void convert(final Context context, final String srcDoc, final boolean deleteSrcOnFinish) {
		this.workDir =  StringUtil.joinPath(AppSettings.getInstance().getCacheDir(),"docx");
		this.workDir =  StringUtil.addTrailingSlash(workDir);

		// delete contents
		deleteRecursive(new File(workDir));
		bodyHtml.setLength(0);
		styleCss.setLength(0);
		// Each call starts a new thread, which reads the buffers cleared just above.
		Thread handlerThread = new Thread(new DocxConversionTask(this, srcDoc, deleteSrcOnFinish));
		handlerThread.start();

	}



}
