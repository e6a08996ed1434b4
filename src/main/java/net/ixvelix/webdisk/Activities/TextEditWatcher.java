package net.ixvelix.webdisk.Activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the editor's text as changed on any edit, so leaving asks to save.
 */
class TextEditWatcher implements TextWatcher {

    final TextEditActivity activity;

    TextEditWatcher(TextEditActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.hasChanges = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
