/*
 * Pages through a list of image paths passed as the "urls" extra, titling the window with the
 * current file's name. Entries starting with "http" are treated as remote URLs and others as local
 * files. Delete is confirmed by a dialog, and a success callback for either delete task drops
 * currentUrl from the list and refreshes the pager and title. The list is kept as the pager's
 * data, and an empty or missing list finishes the activity at the next title update. The info item
 * shows the EXIF items of the page view whose path matches the current URL.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.dialogs.InfoDialog;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.WebImageView;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Slide show activity for displaying pictures.
 * 
 */
public class SlideShowActivity extends Activity implements ViewPager.OnPageChangeListener,
    TaskListener, EventSink {

    /**
     * Log tag
     */
    public static final String TAG = "SlideShowActivity";

    /**
     * Derives the title from the pager's current index; a null or empty list ends the activity,
     * which is how deleting the last image closes the slide show.
     */
    private void updateTitle() {

        int index = viewPager.getCurrentItem();

        if (imageUrls != null && imageUrls.size() > 0) {
            String currentImagePath = imageUrls.get(index);
            if (currentImagePath != null && currentImagePath.length() > 0) {
                // The prefix test also matches "https" URLs; anything else is given to getBaseName
                // as a local path.
                if (currentImagePath.startsWith("http")) {
                    setTitle(StringUtil
                        .getFileNameFromUrlString(currentImagePath));
                } else {
                    // Must be local file
                    setTitle(StringUtil.getBaseName(currentImagePath));
                }

            }

        } else {
            finish();
        }
    }

    /** The pager adapter. */
    private WebImagePagerAdapter pagerAdapter = null;

    /** The http client. */
    private DefaultHttpClient httpClient = null;

    /** The pager. */
    ViewPager viewPager = null;

    /**
     * Placeholder sizes, replaced by the real display size in onCreate.
     */
    int screenWidth = 512;

    /** The screen height. */
    int screenHeight = 512;

    WebDavClient imageCache = WebDavClient.getInstance();
    Context context;

    /**
     * Replaced by the "urls" extra in onCreate; Bundle returns null when that key is missing, and
     * updateTitle then finishes the activity.
     */
    ArrayList<String> imageUrls = new ArrayList<String>();

    private DavResult loader = new DavResult();

    /**
     * Cleared after a successful delete, so a repeated success callback removes nothing more.
     */
    String currentUrl = "";

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

        // The title is refreshed during scrolling rather than on page selection, which this class
        // leaves empty.
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /* (non-Javadoc)
     * @see net.ixvelix.webdisk.listener.EventSink#error(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void error(String command, Object data) {
    }

    /* (non-Javadoc)
     * @see net.ixvelix.webdisk.callback.TaskListener#onError(java.lang.String,
     * int, java.lang.Object)
     */
    @Override
    public void onError(String taskName, int errorCode, Object errorData) {

        // No dialog is built once the activity is finishing; errorData must be a String, because
        // it is cast directly.
        if (!isFinishing()) {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getString(R.string.title_error));
            alert.setMessage((String) errorData);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.button_ok), new SlideShowDismissListener(
                    this));
            alert.show();
        }

    }

    /* (non-Javadoc)
     * @see net.ixvelix.webdisk.callback.TaskListener#onSuccess(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void onSuccess(String taskName, Object data) {

        // The DAV and local-file delete tasks get identical handling; other task names are
        // ignored.
        if (taskName.equals("kDAVDeleteResourceCommand")) {
            Toast.makeText(this, getString(R.string.resource_deleted),
                Toast.LENGTH_SHORT).show();
            if (currentUrl != null) {
                // remove(Object) drops the first equal string, so with duplicate URLs only one
                // copy is removed.
                imageUrls.remove(currentUrl);
                currentUrl = null;
                pagerAdapter.notifyDataSetChanged();
                updateTitle();
            }
        } else if (taskName.equals("kFILEDeleteCommand")) {
            Toast.makeText(this, getString(R.string.resource_deleted),
                Toast.LENGTH_SHORT).show();
            if (currentUrl != null) {
                imageUrls.remove(currentUrl);
                currentUrl = null;
                pagerAdapter.notifyDataSetChanged();
                updateTitle();
            }
        }
    }

    /* (non-Javadoc)
     * @see net.ixvelix.webdisk.listener.EventSink#warn(java.lang.String,
     * java.lang.Object)
     */
    @Override
    public void warn(String command, Object data) {
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.slideshow);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrls = extras.getStringArrayList("urls");
        }

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        pagerAdapter = new WebImagePagerAdapter(this);

        // Keeps one page on each side of the current one, so the info lookup below has only a few
        // child views to check.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        Display display = getWindowManager().getDefaultDisplay();

        // The deprecated Display getters give the window size used for the screen fields.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.slideshow_options, menu);
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete branch sets this, so the info item returns false even when it shows a
        // dialog.
        boolean handled = false;

        switch (item.getItemId()) {
            case (R.id.imageDelete):
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle(getString(R.string.title_confirmation));
                alert.setMessage(getString(R.string.msg_sure_delete_resource));
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setButton(AlertDialog.BUTTON_POSITIVE,
                    getString(R.string.button_delete), new DeleteItemClickListener(
                        this));

                alert.setButton(AlertDialog.BUTTON_NEGATIVE,
                    getString(R.string.button_cancel),
                    new SlideShowCancelListener(this));

                alert.show();
                handled = true;
                break;
            case (R.id.imageInfo):
                // Show the EXIF info of the current image

                int index = viewPager.getCurrentItem();

                String imageURL = imageUrls.get(index);

                // The child at 0 is used unless its path differs from the current URL, in which
                // case the child at 1 is taken instead.
                WebImageView wiv = (WebImageView) viewPager.getChildAt(0);
                if (wiv.getCurrentPath().compareTo(imageURL) != 0) {
                    wiv = (WebImageView) viewPager.getChildAt(1);
                }

                if (wiv.getItems() != null) {
                    InfoDialog dialog = new InfoDialog(this,
                        getString(R.string.title_exifinfo), wiv.getItems());
                    dialog.show();
                }
        }

        return handled;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.onActivityPaused();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Clearing first stops items from being added again each time the menu is prepared.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.slideshow_options, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {

        super.onResume();

        WebDAVNavApp.onActivityResumed(this);
        // Refreshing on resume also finishes the activity when it was started with no images.
        updateTitle();
    }

}
