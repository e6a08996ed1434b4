/*
 * Click handler for InfoActivity that builds both store links from InfoActivity.packageName.
 */
package net.ixvelix.webdisk.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the app's store page: the market app if present, otherwise the web page.
 */
class ReviewButtonClickListener implements View.OnClickListener {

    final InfoActivity activity;

    ReviewButtonClickListener(InfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // Only an installed store app handles the market scheme; when none does, startActivity
            // throws ActivityNotFoundException and the catch opens the https page in a browser
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + InfoActivity.packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + InfoActivity.packageName)));
        }
    }
}
