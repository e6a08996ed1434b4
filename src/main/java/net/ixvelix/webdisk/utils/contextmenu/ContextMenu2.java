package net.ixvelix.webdisk.utils.contextmenu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * A long-press menu inflated from a menu resource, shown as a PopupMenu over the activity's
 * window. Items may be removed through getMenu() before show(); a pick goes to the callback
 * together with the tag.
 */
public class ContextMenu2 implements PopupMenu.OnMenuItemClickListener {

    private final PopupMenu popup;
    private ContextMenuCallback callback;
    private Object tag;

    public ContextMenu2(Activity activity, int menuRes) {
        popup = new PopupMenu(activity, activity.getWindow().getDecorView());
        activity.getMenuInflater().inflate(menuRes, popup.getMenu());
        popup.setOnMenuItemClickListener(this);
    }

    public Menu getMenu() {
        return popup.getMenu();
    }

    public void setCallback(ContextMenuCallback callback) {
        this.callback = callback;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void show() {
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (callback != null) {
            callback.onMenuItemSelected(item, tag);
        }
        return true;
    }
}
