/*
 * Focus handler for the path field. On first focus it creates the browser's SearchUtil and
 * registers the browser as its listener. After that it reloads the search source's directory
 * whenever its search text differs from the current request path.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

import net.ixvelix.webdisk.utils.SearchUtil;

class PathFieldFocusListener implements View.OnFocusChangeListener {

    final RemoteBrowser browser;

    PathFieldFocusListener(RemoteBrowser view) {
        super();
        browser = view;
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        if(browser.searchSource == null && focus) {
            browser.searchSource = new SearchUtil(browser);
            browser.searchSource.listener = browser;
        }
        // A null search text, or one that does not equal davRequest's path, triggers
        // loadDirectory; a match skips the reload.
        if(browser.searchSource.getSearchText() == null
                || browser.searchSource.getSearchText().compareTo(browser.davRequest.getPath()) != 0) {
            browser.searchSource.loadDirectory(browser.davRequest.getPath());
        }
    }
}
