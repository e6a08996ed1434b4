/*
 * Extracts every entry of a RAR archive, read with junrar, into a folder named after the archive
 * file without its extension inside newPath, and returns that folder. Each entry's path is checked
 * with isInside before anything is written. Progress goes to the optional listener, and the
 * optional task is polled after each entry so extraction can stop early on cancellation.
 */
package net.ixvelix.webdisk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.ixvelix.webdisk.client.ProgressListener;
import net.ixvelix.webdisk.task.ArchiveExtractTask;
import net.ixvelix.webdisk.models.AppSettings;

public class ZipExtractor extends ArchiveExtractor
{
    private static final String LOG_TAG = "RARZipperUtil";
    private ProgressListener progressListener = null;
    /**
     * Polled after every entry; once it reports cancellation, the running flag is cleared and the
     * loop stops.
     */
    private ArchiveExtractTask cancelTask = null;

    public ZipExtractor(ProgressListener listener, ArchiveExtractTask cancelCallback) {
        progressListener = listener;
        cancelTask = cancelCallback;
    }
    
    @Override
    public void onFileExtracted(String fileName, String destPath) {}
    
    @Override
    public String extract(String zipFile, String newPath) {
        com.github.junrar.Archive zFile = null;
        try {
        	AppSettings.getInstance();
            newPath = StringUtil.joinPath(newPath, StringUtil.getNameWithoutExtension(zipFile));
            new File(newPath).mkdirs();
            new File(newPath).mkdirs();
            zFile = new com.github.junrar.Archive(new File(zipFile));
            List fileHeaderList = zFile.getFileHeaders();
            Iterator iterator = fileHeaderList.iterator();
            int totalFiles = fileHeaderList.size();
            int filesDone = 0;
            int percentage = -1;
            int newPercentage = 0;
            
            while(iterator.hasNext() && running) {
                com.github.junrar.rarfile.FileHeader fileHeader = (com.github.junrar.rarfile.FileHeader)iterator.next();
                // Both backslash forms become forward slashes and carriage returns are dropped,
                // e.g. "dir\sub\a.txt" becomes newPath + "/dir/sub/a.txt".
                String entryName = newPath + "/" + fileHeader.getFileName()
                        .replace("\\\\", "/")
                        .replace("\\", "/")
                        .replace("\r", "");
                // Entries that resolve outside the folder are skipped but still counted: for
                // newPath "/c/doc", "../x" resolves to "/c/x" and is not written.
                if (!isInside(new File(newPath), new File(entryName))) {
                    filesDone++;
                    if (cancelTask != null && cancelTask.isCancelled())
                        running = false;
                    continue;
                }
                String directory = StringUtil.getParentPath(entryName);               

                new File(directory).mkdirs();
                
                if (fileHeader.isDirectory())
                    new File(entryName).mkdirs();
                else {
                    File entry = new File(entryName);
                    FileOutputStream out = null;
                    try {
						out = new FileOutputStream(entry);
                        zFile.extractFile(fileHeader, out);
					} finally {
                        if (out != null)
                            out.close();
                    }
                }
                
                if (progressListener != null) {
                    // The percentage is taken before filesDone is incremented and is reported only
                    // when its whole value changes, so three entries report 0, 33 and 66 and 100
                    // is not reached here; skipped entries send no report.
                    newPercentage = (int)((((float)filesDone) / (float)totalFiles) * 100.0f);
                    if (percentage != newPercentage) {
                        percentage = newPercentage;
                        progressListener.onProgress("", totalFiles, filesDone, percentage);
                    }
                }

                filesDone++;
                
                if (cancelTask != null && cancelTask.isCancelled())
                    running = false;
            }
            
            // Also returned when cancellation stopped the loop early; null comes only after an
            // IOException, including one from isInside, or a RarException.
            return newPath;
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch(com.github.junrar.exception.RarException e) {
            e.printStackTrace();
        }
        finally {
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and links; adding the separator keeps "/c/docs"
     * from counting as inside "/c/doc".
     */
    private static boolean isInside(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath)
                || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
}
