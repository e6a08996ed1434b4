/*
 * Supplies the slideshow's ViewPager with one WebImageView per URL in activity.imageUrls. Each
 * page is created when the pager asks for it, loads its image at screen size, and is cleared when
 * it is paged out. Both the page count and the keep-or-drop answer read imageUrls, so when that
 * list changes and the pager refreshes, pages whose path is gone are dropped.
 */
package net.ixvelix.webdisk.Activities;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.ixvelix.webdisk.views.WebImageView;

class WebImagePagerAdapter extends PagerAdapter {

    final SlideShowActivity activity;

    WebImagePagerAdapter(SlideShowActivity activity) {
        this.activity = activity;
    }

    public void startUpdate(View container) {
    }

    public Object instantiateItem(View container, int position) {
        // Each page is a new view built on the activity's context.
        WebImageView img = new WebImageView(activity.context);
        // Without a URL list, the page is still added, but empty.
        if (activity.imageUrls != null) {
            img.load(activity.imageUrls.get(position), activity.screenWidth, activity.screenHeight);
        }
        ((ViewPager) container).addView(img, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // The view itself is the key object that the pager later hands to destroyItem and
        // getItemPosition.
        return img;
    }

    /**
     * clearImage runs before the view is removed from the container.
     */
    public void destroyItem(View container, int position, Object object) {
        WebImageView img = (WebImageView) object;
        img.clearImage();
        ((ViewPager) container).removeView(img);
    }

    public int getCount() {
        // A null list counts as zero pages.
        return activity.imageUrls == null ? 0 : activity.imageUrls.size();
    }

    public boolean isViewFromObject(View container, Object object) {
        return container == ((WebImageView) object);
    }

    public void finishUpdate(View container) {
    }

    /**
     * Returning null saves nothing, so restoreState has nothing to restore.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    // -1 keeps the page where it is, -2 drops it
    public int getItemPosition(Object object) {
        WebImageView img = (WebImageView) object;
        // For example, after "b.jpg" is deleted from [a, b, c], the b page returns -2 and is
        // removed, while the a and c pages return -1 and stay.
        return activity.imageUrls.contains(img.getCurrentPath()) ? -1 : -2;
    }

}
