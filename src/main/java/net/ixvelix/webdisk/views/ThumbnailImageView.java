package net.ixvelix.webdisk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.models.FSItem;

/**
 * An image view subclass that shows thumbnails images
 */
public class ThumbnailImageView extends ImageView implements Callback {
    FSItem item = null;
    Context context = null;
    /**
     * This handler binds to the constructing thread; ThumbnailLoader posts results through it.
     */
    Handler handler = new Handler();
    private int imageResId = 0;

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public ThumbnailImageView(Context context) {
        super(context);

        this.context = context;
    }

    /**
     *
     * @return imageResId
     */
    public int getImageResId() {
        return imageResId;
    }

    @Override
    public void onError(String error) {
        // ignore
    }

    @Override
    public void onProgress(int progress, String status) {
        // ignore
    }

    /**
     * Loads the thumbnail image on a separate thread via {@link ThumbnailLoader}
     */
    public void loadThumbnail(Integer itemId) {
        // Nothing happens until setItem has been called. Each call starts a new thread.
        if(item != null) {
            Thread thread = new Thread(new ThumbnailLoader(this, this));
            thread.start();
        }
    }

    /**
     * Starts loading the thumbnail image when a result is delivered
     *
     * @param itemId
     *          the item's id
     */
    @Override
    public void onResult(Object itemId) {
        // The result must be an Integer, or the cast throws ClassCastException.
        loadThumbnail((Integer)itemId);
    }

    /**
     * Sets the {@link FSItem}
     *
     * @param item
     *          the item to set
     */
    public void setItem(FSItem item) {
        this.item = item;
    }

    @Override
    public void setImageResource(int resId) {
        // Only this path records the id, so images set by drawable or bitmap leave the old value.
        // The default is 0.
        imageResId = resId;
        super.setImageResource(resId);
    }
}
