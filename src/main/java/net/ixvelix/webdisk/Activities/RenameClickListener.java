/*
 * Button handler that opens a PasswordDialog keyed "FILENAME" to rename the recording. Its title
 * and message come from string resources, and its positive button is labelled as the change
 * button.
 */
package net.ixvelix.webdisk.Activities;

import android.view.View;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.PasswordDialog;

class RenameClickListener implements View.OnClickListener {

    final RecordAudioActivity activity;

    RenameClickListener(RecordAudioActivity act) {
        super();
        activity = act;
    }

    @Override
    public void onClick(View view) {

        PasswordDialog dlg = new PasswordDialog(activity, activity,
                "FILENAME", activity.getString(R.string.title_new_filename),
                activity.getString(R.string.msg_new_filename));
        dlg.setPositiveLabel(activity.getString(R.string.button_change));
        // The base name of the current filePath is used as both the hint and the prefilled text,
        // so the user edits the existing name.
        String filename = StringUtil.getBaseName(activity.filePath);
        dlg.setHint(filename);
        dlg.setText(filename);
        dlg.show();
    }
}
