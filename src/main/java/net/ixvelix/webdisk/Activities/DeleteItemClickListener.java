/*
 * Deletes the image the slideshow is showing. A URL starting with "http" is sent through the
 * activity's imageCache as a DAV delete, and any other path goes to the shared FileClient as a
 * local file delete. In both cases the activity is passed in twice, so it receives the command's
 * outcome.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.FileClient;
import net.ixvelix.webdisk.client.FileResult;

class DeleteItemClickListener implements DialogInterface.OnClickListener {
    final SlideShowActivity activity;

    DeleteItemClickListener(SlideShowActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        int position = activity.viewPager.getCurrentItem();
        if (activity.imageUrls != null) {
            activity.currentUrl = activity.imageUrls.get(position);
            if (activity.currentUrl.startsWith("http")) {
                DavResult dr = new DavResult();
                dr.setOwner(activity.currentUrl);
                activity.imageCache.executeCommand("kDAVDeleteResourceCommand", dr,
                        activity, activity);
            } else {
                FileClient client = FileClient.getInstance();
                FileResult fr = new FileResult();
                fr.setMessage(activity.currentUrl);
                client.executeCommand("kFILEDeleteCommand", fr, activity, activity);
            }
        }
    }
}
