/*
 * Forwards each change of the search field's text to RemoteBrowser.filterSearch, which does the
 * filtering.
 */
package net.ixvelix.webdisk.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the search suggestions by the text typed into the search field.
 */
class SearchTextWatcher implements TextWatcher {

    final RemoteBrowser browser;

    SearchTextWatcher(RemoteBrowser browser) {
        super();
        this.browser = browser;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called once the characters have changed, so s already holds the full new text.
        browser.filterSearch(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
