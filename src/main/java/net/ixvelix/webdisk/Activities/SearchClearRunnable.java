/*
 * Runnable posted after a search result is chosen. It empties the browser's search box and hides
 * it, and does nothing if the search view is null.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

class SearchClearRunnable implements Runnable {

    final SearchResultClickListener listener;

    SearchClearRunnable(SearchResultClickListener mo) {
        super();
        listener = mo;
    }

    @Override
    public void run() {
        if(listener.browser.searchView != null) {
            listener.browser.searchView.setText("");
            listener.browser.searchView.setVisibility(View.GONE);
        }
    }
}
