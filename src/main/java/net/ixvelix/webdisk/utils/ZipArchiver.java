/*
 * Unpacks zip archives into a folder and packs a file or folder tree into a zip, implementing the
 * extract and compress pair from ArchiveExtractor. Extraction writes entries under one folder
 * named after the archive, skips any entry whose resolved path falls outside that folder, and
 * stops early when the inherited running flag turns false. Both methods print IOExceptions, after
 * which extract returns null.
 */
package net.ixvelix.webdisk.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import net.ixvelix.webdisk.models.AppSettings;

public class ZipArchiver extends ArchiveExtractor {

	/**
	 * Extract all files from zip file to the given output path.
	 * 
	 * @param zipPath
	 * @param outputPath
	 * @return Path the extracted files are located.
	 */
	@Override
	public String extract(String zipPath, String outputPath){
		int BUFFER = 4048;
		String relative_output = null;
		FileOutputStream fos;
		String path;
		String dir;
		File dest;
		InputStream is;

		try{
			AppSettings.getInstance();
			// The target folder is outputPath joined with the name getNameWithoutExtension gives
			// for the archive, such as book for /sd/book.epub.
			relative_output = StringUtil.joinPath(outputPath, StringUtil.getNameWithoutExtension(zipPath));
			new File(relative_output).mkdirs();

			try (ZipFile zf = new ZipFile(zipPath)) {
			Enumeration<? extends ZipEntry> e = zf.entries();
			
			// running is checked before each entry, so clearing it stops extraction between files
			// and leaves the ones already written in place.
			while(e.hasMoreElements() && running){
				ZipEntry entry = (ZipEntry)e.nextElement();
				entry.getName();
				// Names starting with "/" are appended directly, others are joined with a separator
				if(entry.getName().startsWith("/")) {
					path = relative_output + entry.getName();
				}
				else {
					path = StringUtil.joinPath(relative_output,entry.getName());
				}
				// Canonical paths resolve .. and symbolic links, so an entry such as ../x that
				// lands outside the output folder is skipped rather than written.
				if(!isWithinDirectory(new File(relative_output), new File(path))) {
					continue;
				}
				// Entries ending in / are directories; for files, the parent folders are created
				// first because a zip need not list its directories.
				if(path.endsWith("/")) {
					new File(path).mkdirs();
					continue;
				}
				dir = StringUtil.getParentPath(path);				

				new File(dir).mkdirs();
				is = zf.getInputStream(entry);
				Long length = entry.getSize();
				dest = new File(path);
				fos = new FileOutputStream(dest);
				byte[] buffer = new byte[BUFFER];
				Long total = (long) 0;
				int readbytes;	
				
				// Streams the entry to disk in 4048-byte chunks.
				while( ( readbytes = is.read(buffer) ) > 0 ){
					fos.write(buffer,0,readbytes);
					total += readbytes;
				}
				fos.close();
				is.close();
			}
			}
		}catch(IOException io){
			io.printStackTrace();
			relative_output = null;
		}
		return relative_output;
	}

	/**
	 * True when target is base itself or lies inside it; appending the separator stops /out/book2
	 * from counting as inside /out/book.
	 */
	private static boolean isWithinDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Compress all files in given path into a zip file in the output path.
	 * 
	 * @param inputPath
	 * @param outputPath
	 */
	@Override
	public void compress(String inputPath, String outputPath){
		try  {
			AppSettings settings = AppSettings.getInstance();

			String zipPath = outputPath + "/" + StringUtil.getBaseName(inputPath) + ".zip";
			ArrayList<String> chunks = FileUtils.listFilesRecursive(inputPath);
			// A single file lists nothing: it is the only entry, named as in its folder.
			if (new File(inputPath).isFile()) {
				chunks.add(inputPath);
				inputPath = new File(inputPath).getParent();
			}
			File zipFile = new File(zipPath);
			try (FileOutputStream dest = new FileOutputStream(zipFile);
					ZipOutputStream out = new ZipOutputStream(dest)) {
			String relativeName;
			String strBuf;

			for (String filePath : chunks){  
				relativeName = filePath.replace(inputPath,"");
				strBuf = StringUtil.getBaseName(filePath);

				ZipEntry entry = new ZipEntry(relativeName);
				out.putNextEntry(entry);
				try (BufferedInputStream istream = new BufferedInputStream(new FileInputStream(filePath))) {
				int theByte;
				byte[] buffer = new byte[1024];
				while ((theByte = istream.read(buffer)) != -1) {
					out.write(buffer, 0, theByte);	  
				}
				out.flush();
				out.closeEntry();
				istream.close();                   
				}
			}
			out.flush();
			out.close();  
			dest.close();              
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
