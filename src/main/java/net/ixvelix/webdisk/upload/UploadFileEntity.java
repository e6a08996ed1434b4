/*
 * Streams a local file as an HTTP body in 16 KB chunks, and after each chunk posts an Android
 * Message to the given Handler with the percent sent in arg1 and the file name in obj. The
 * percentage divides by the length read at construction, whereas getContentLength rereads the file
 * each call. Each writeTo or getContent opens a new stream on the file, which is what lets
 * isRepeatable return true.
 */
package net.ixvelix.webdisk.upload;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ixvelix.webdisk.utils.Log2;

import org.apache.http.entity.AbstractHttpEntity;

public class UploadFileEntity extends AbstractHttpEntity implements Cloneable {

    protected final File file;
    private Handler handler = null;
    private long totalLength = 0L;
    private long bytesWritten = 0L;
    private String fileName = "";
    public UploadFileEntity(final File file, final String contentType, Handler handler) {
        super();
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        this.file = file;
        this.handler = handler;
        this.fileName = file.getName();
        this.totalLength = this.file.length();
        setContentType(contentType);
    }

    public boolean isRepeatable() {
        return true;
    }

    public long getContentLength() {
        return this.file.length();
    }

    public InputStream getContent() throws IOException {
        return new FileInputStream(this.file);
    }

    public void writeTo(final OutputStream outStream) throws IOException {
        if (outStream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream inStream = new FileInputStream(this.file);
        // Reset per call so a repeated write reports progress from zero again.
        bytesWritten = 0L;
        try {
            byte[] buf = new byte[16384];
            int l = 0;
            while ((l = inStream.read(buf)) != -1) {
                outStream.write(buf,0, l);
                bytesWritten += l;
                //log progress
                int percentage = (int)((bytesWritten/(float)totalLength)*100);
                Message msg = new Message();
                msg.arg1 = percentage;
                msg.obj = fileName;
                handler.sendMessage(msg);

            }
            outStream.flush();
        } catch (Exception ex) {
            // Any failure is logged; only IOExceptions propagate, so other exceptions let writeTo
            // return normally.
            Log2.error("FileEntity", "Error in file entity " + ex.getLocalizedMessage());
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
        } finally {
            // Closes the file stream on success or failure.
            inStream.close();
        }
    }

    public boolean isStreaming() {
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }

}
