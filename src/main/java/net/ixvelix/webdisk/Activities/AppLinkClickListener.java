/*
 * Click handler that builds a VIEW intent from the TextView's text and starts it from
 * InfoActivity.
 */
package net.ixvelix.webdisk.Activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

/**
 * Opens the link shown in the TextView.
 */
class AppLinkClickListener implements View.OnClickListener {

    final InfoActivity activity;
    final TextView link;

    AppLinkClickListener(InfoActivity activity, TextView link) {
        super();
        this.activity = activity;
        this.link = link;
    }

    @Override
    public void onClick(View view) {
        // The text is read at click time, so the URI follows whatever the view shows then.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getText().toString()));
        activity.startActivity(intent);
    }
}
