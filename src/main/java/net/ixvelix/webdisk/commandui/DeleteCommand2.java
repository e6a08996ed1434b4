/*
 * Deletes a list of resources on the server one request at a time, behind a horizontal progress
 * dialog. execute keeps the path list from the DavResult and starts the first delete through
 * deleteNext. A completed request reported to onResult moves on to the next path, and the listener
 * hears of success only after the last one. A failure reported to onProgress ends the batch: the
 * error goes to the listener and no further path is started. The task and dialog fields are
 * package-visible for DeleteCancelListener and DeleteHandler.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.DeleteTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class DeleteCommand2 extends DavCommand implements Callback {

    ProgressDialog progressDialog = null;

    /**
     * Our event sink to pass messages to the callback
     */
    private EventSink listener = null;
    private String filename = "";
    private String commandName = "";
    private Handler progressHandler = null;
    /**
     * The delete in flight, replaced for each path. DeleteCancelListener cancels it through this
     * field.
     */
    DeleteTask task = null;
    /**
     * Paths still to delete, consumed from the front.
     */
    private ArrayList paths = null;
    private int tot = 0;
    private String base = null;

    public DeleteCommand2(Context context, EventSink listener) {

        this.listener = listener;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_creating_folder));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back press cannot close the dialog; the Cancel button closes it and stops the task.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new DeleteCancelListener(this));

        //Now the agent handler...
        progressHandler = new DeleteHandler(this);
    }

    private void deleteNext() {

        if (paths != null && paths.size() > 0) {

            String path = (String) paths.get(0);
            // The path is removed before its request starts, so an empty list in onCompleteCode
            // means that request was the last.
            paths.remove(0);

            if (task != null) {
                task = null;
            }

            progressDialog.setProgress(0);
            task = new DeleteTask(this);
            task.setHttpClient(getHttpClient());
            String filename = StringUtil.getFileNameFromUrlString(path);
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_deleting) + "\n" + filename);
            // On an encoding failure no task is started and the batch ends with an error.
            try {
                path = EncodingUtils.encode(StringUtil.urlDecode(path), "utf-8", EncodingUtils.pathSafeChars, false);

                task.execute(path);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                onProgress(0, e.getLocalizedMessage());
            }
        }
    }

    /**
     * percent carries the HTTP status code. Any call here stops the batch, and the remaining paths
     * stay queued without being started.
     */
    @Override
    public void onProgress(int percent, String error) {
        progressDialog.dismiss();
        if (error != null) {
            // An empty message is replaced for listed codes; for example, 423 gives the
            // locked-resource text. Other codes keep the empty text.
            if (error.length() == 0) {
                switch (percent) {
                    case 204:
                        error = "Successfully deleted resource";
                        break;
                    case 423:
                        error = "The resource is locked!";
                        break;
                }
            }
            listener.onError(commandName, percent, error);
        } else {
            // A null message is sent with a fixed text instead.
            listener.onError(commandName, percent, "An unknown error occurred creating folders");
        }

    }

    /**
     * The listener receives the status code of the last delete as the success result.
     */
    public void onCompleteCode(Integer result) {
        if (paths != null && paths.size() > 0) {
            deleteNext();
        } else {
            progressDialog.dismiss();
            listener.onSuccess(commandName, result);
        }
    }

    @Override
    public void onResult(Object result) {
        // The result must be an Integer; anything else throws ClassCastException.
        onCompleteCode((Integer) result);
    }

    @Override
    public void execute(String commandName, DavResult result) {
        // Any other command name is reported as an unknown error with status 0, and the dialog is
        // not shown.
        if (commandName == "kDAVStackDeleteCommand") {
            this.commandName = commandName;
            progressDialog.show();
            paths = (ArrayList) result.getData();
            if (paths != null) {
                deleteNext();
            }
        } else {
            listener.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
    }

    @Override
    public void onError(String error) {
    }
}
