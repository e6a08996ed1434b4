/*
 * Background loader for one picker thumbnail. doInBackground fetches the MediaStore mini thumbnail
 * for imageId away from the main thread. onPostExecute then passes the result to showThumbnail on
 * the main thread, which sets it on the target view.
 */
package net.ixvelix.webdisk.Activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ThumbnailLoadTask extends AsyncTask {

    private final WeakReference imageRef;
    private int imageId;
    private ImageView imageView;
    final MultiImagePickerActivity activity;

    public ThumbnailLoadTask(MultiImagePickerActivity act, ImageView imageView, int imageId) {
        activity = act;
        // Use a WeakReference to ensure the ImageView can be garbage collected
        imageRef = new WeakReference(imageView);
        this.imageView = imageView;
        this.imageId = imageId;
    }

    // Decode image
    protected Bitmap loadThumbnail(Object... params) {
        // MINI_KIND requests the small thumbnail for this image id; the final null argument passes
        // no decode options. A null result is ignored later by showThumbnail.
        return MediaStore.Images.Thumbnails.getThumbnail(
                this.activity.getApplicationContext().getContentResolver(),
                imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    protected void showThumbnail(Bitmap thumbnail) {
        // The view is read through the weak reference, so if the view has been collected, or the
        // bitmap is null, nothing is set.
        if (imageRef != null && thumbnail != null) {
            ImageView imageView = (ImageView)imageRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(thumbnail);
            }
        }
    }

    // Decode image in background
    @Override
    protected Object doInBackground(Object[] objects) {
        return loadThumbnail(objects);
    }

    // Once complete, show the thumbnail
    @Override
    protected void onPostExecute(Object o) {
        showThumbnail((Bitmap)o);
    }
}
