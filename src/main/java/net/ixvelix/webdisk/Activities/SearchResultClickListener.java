/*
 * Search result click handler that takes the browser to the chosen item's parent directory. It
 * records the item's name in session.lastPath, points davRequest at the parent path, hides the
 * keyboard, refreshes the list and then posts a SearchClearRunnable.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;

class SearchResultClickListener implements AdapterView.OnItemClickListener {

    final RemoteBrowser browser;

    SearchResultClickListener(RemoteBrowser view) {
        super();
        browser = view;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l)
    {
        FSItem f = (FSItem) adapterView.getItemAtPosition(i);
        String endName = null;
        String path = null;
        // A null item leaves the path unchanged, but the keyboard is still hidden and the list is
        // still refreshed.
        if(f != null) {
            endName = f.getName();
            path = f.getDavUri();
        }
        InputMethodManager iim = (InputMethodManager)
                browser.getSystemService(Context.INPUT_METHOD_SERVICE);
        iim.hideSoftInputFromWindow(browser.searchView.getWindowToken(), 0);
        if(endName != null) {
            browser.session.lastPath = endName;
            String basePath = StringUtil.getParentPath(path);
            browser.davRequest.setPath(basePath);
        }
        browser.refreshList();
        // Clearing is posted to the handler, not run inline, so it happens after this click
        // callback has returned.
        browser.handler.post(new SearchClearRunnable(this));
    }
}
