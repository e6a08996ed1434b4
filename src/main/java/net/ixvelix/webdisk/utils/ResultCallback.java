package net.ixvelix.webdisk.utils;

/**
 * Told once per conversion, on success and on failure (outputPath is null on failure).
 */
public interface ResultCallback
{
    void onResult(DocumentConverter converter);
}
