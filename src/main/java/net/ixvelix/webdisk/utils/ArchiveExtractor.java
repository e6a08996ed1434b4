package net.ixvelix.webdisk.utils;

/**
 * Base of the archive helpers. Subclasses stop their loops when running turns false.
 */
public abstract class ArchiveExtractor {

    protected volatile boolean running = true;

    /**
     * Extracts the archive into a folder below outputDir.
     *
     * @return the folder extracted into, or null on failure.
     */
    public abstract String extract(String archivePath, String outputDir);

    public void compress(String inputPath, String outputDir) {
    }

    public void onFileExtracted(String fileName, String destPath) {
    }

    public void cancel() {
        running = false;
    }
}
