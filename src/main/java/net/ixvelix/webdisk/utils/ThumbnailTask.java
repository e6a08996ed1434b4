/*
 * Writes a JPEG thumbnail of a local file in the background and reports to a Callback on the UI
 * thread. execute takes four strings: source path, thumbnail path, width and height.
 * doInBackground scales the image through FileUtils.createThumbnail and saves it, and
 * onPostExecute passes the result to onResult. A cancelled task goes to onProgress with errorCode
 * and any error message.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.ixvelix.webdisk.listener.Callback;

public class ThumbnailTask extends AsyncTask<String, Void, Object> {
    
    private Exception error = null;
    private boolean failed = false;
    
    public Exception getError() {
        return this.error;  
    }
    
    private Context context = null;
    private Callback callback;
    private int errorCode = 0;
    
    public ThumbnailTask(Context ctx, Callback cb)
    {
        this.context = ctx;
        this.callback = cb;
    }
     
    /**
     * width and height come from Integer.parseInt, so non-numeric text throws
     * NumberFormatException on the background thread. The method returns 0 in every case, and a
     * null drawable skips the write.
     */
    protected Integer generateThumbnail(String... params) {
        
        String filePath = params[0];
        String thumbPath = params[1];
        int width = Integer.parseInt(params[2]);
        int height = Integer.parseInt(params[3]);
        
        BitmapDrawable bmpDraw = FileUtils.createThumbnail(this.context, filePath, width, height );
        
       
        if(bmpDraw!=null)
        {
        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
        		// Quality 40 on the 0 to 100 scale keeps the file small at some cost in detail.
        		bmpDraw.getBitmap().compress(Bitmap.CompressFormat.JPEG, 40, stream);
        
        	File thumb = new File(thumbPath);
        	try {
                // createNewFile returns false for an existing file, and the stream then overwrites
                // it.
                thumb.createNewFile();
                FileOutputStream fo = new FileOutputStream(thumb);
                fo.write(stream.toByteArray());
                fo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
       return 0;
    }
    
    protected void notifyResult(Integer result)
    {
        if(this.callback!=null)
        {
            // A failed or cancelled task goes to onProgress instead of onResult.
            if(this.failed || this.isCancelled())
            {
                String errText = "";
                
                if(this.error!=null)
                    errText = this.error.getMessage();
             
                this.callback.onProgress(this.errorCode,  errText);
            }
            else
            {
                this.callback.onResult(result);
            }
        }
           
    }

    @Override
    protected void onCancelled() {
       
        if(this.callback!=null)
            this.callback.onProgress(this.errorCode,  this.error != null ? this.error.getMessage() : "");
        
    }

    @Override
    protected void onPostExecute(Object result) {
        this.notifyResult((Integer) result);
        
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {
        return this.generateThumbnail(params);
    }
    
}
