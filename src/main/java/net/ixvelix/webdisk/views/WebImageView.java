package net.ixvelix.webdisk.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.ixvelix.webdisk.utils.ImageLoadTask;
import net.ixvelix.webdisk.utils.StringUtil;

/**
 * Image viewer view
 */
public class WebImageView extends ViewSwitcher {
	private static final String TAG = "WebImageView";

	/**
	 * The image view
	 */
	public WeakReference imageRef = null;
	
	/**
	 * The title view
	 */
	public WeakReference titleRef = null;

	/**
	 * Progress bar reference
	 */
	private ProgressBar progressBar = null;

	/**
	 * Status text field
	 */
	private TextView statusText = null;

	/**
	 * A context object
	 */
	private Context context = null;

	/**
	 * Image container
	 */
	private LinearLayout container = null;

    /**
     * The path of the image being displayed
     */
    private String currentPath = null;

    /**
     * List of items
     */
    private ArrayList items = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * 		the context object
	 */
	public WebImageView(Context context) {
		super(context);
		this.context = context;

		init();	
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 * 		the context object
	 * @param attrs
	 * 		attribute set object
	 */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();	
	}
	
	/**
	 * Initialize the view
	 */
	private void init() {
		// showError hides this bar, and clearImage drops it, after which showError skips it.
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		container.setLayoutParams(params);
		
		TextView titleView = new TextView(context);
		titleView.setText("");
		
		statusText = new TextView(context);
		statusText.setText("");

		LayoutParams progressParams =
			new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;
				
		container.addView(progressBar, progressParams);

		LayoutParams titleParams =
			new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.gravity = Gravity.CENTER;
		
		container.addView(titleView, titleParams);
				
		LayoutParams errorParams =
			new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		errorParams.gravity = Gravity.CENTER;
		
		container.addView(statusText, errorParams);
		
		// While attached, the container holds the title strongly. After clearImage removes the
		// children, get() may return null.
		titleRef = new WeakReference(titleView);
		addView(container);
		
		// Child 0 is the status container and child 1 is the image; the switcher shows one at a
		// time.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		imageRef = new WeakReference(imageView);
		
		addView(imageView);
	}

    /**
     * Returns the path of the image being displayed
     *
     * @return
     *          the current image path
     */
    public synchronized String getCurrentPath() {
        return currentPath;
    }

    /**
     * Returns the items list
     *
     * @return
     *          the {@link ArrayList} of items
     */
    public synchronized ArrayList getItems() {
        return items;
    }

	/**
	 * show an error view
	 */
	public synchronized void showError() {
		if(progressBar != null)
			progressBar.setVisibility(View.GONE);

		// statusText survives clearImage, so the error text can still be set.
		statusText.setText("Error viewing file!");
	}	

	/**
	 * Loads an image from an image url
	 * 
	 * @param url
	 * 			the location of the image
	 */
	public synchronized void load(String url, int width, int height) {
        // currentPath is recorded before loading starts, so getCurrentPath returns the requested
        // image while it loads.
        currentPath = url;
		if(getChildCount() == 0)
			init();
		((TextView)titleRef.get()).setText(StringUtil.getFileNameFromUrlString(url));
		
		// Clears any earlier error message.
		statusText.setText("");
		
		// update image
		new ImageLoadTask(this, width, height).execute(new String[] { url });
	}

    /**
     * Sets the items list
     *
     * @param items
     *          the ArrayList of items to set
     */
    public synchronized void setItems(ArrayList items) {
        this.items = items;
    }

	/**
	 * Clears the image being displayed, if any
	 */
	public synchronized void clearImage() {
		ImageView image = (ImageView)imageRef.get();

		if(image != null) {
			// The cast assumes a BitmapDrawable; any other drawable type throws
			// ClassCastException.
			BitmapDrawable bitmapDrawable = (BitmapDrawable)image.getDrawable();
			
			if(bitmapDrawable != null && bitmapDrawable.getBitmap() != null) {
				bitmapDrawable.getBitmap().recycle();
			}
			
			// The recycled bitmap must not be drawn again, so it is detached right away.
			image.setImageBitmap(null);
			// Both children are added back by init on the next call to load.
			this.removeAllViews();
			this.progressBar = null;
		}
	}
}
