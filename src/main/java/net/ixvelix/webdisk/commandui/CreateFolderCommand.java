/*
 * Creates a batch of folders on the server one request at a time, behind a horizontal progress
 * dialog. execute keeps the path list from the DavResult, shows the dialog and starts the first
 * request through createNext. A completed request reported to onResult goes to onCompleteCode,
 * which starts the next path or, once the list is empty, closes the dialog and reports success.
 * Failures arrive in onProgress, which turns an empty message into text for the status code. The
 * path list and the current task are shared state, and CreateFolderCancelListener reads the task.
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
import net.ixvelix.webdisk.agent.MkcolTask;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class CreateFolderCommand extends DavCommand implements Callback {

    /**
     * Package-visible so CreateFolderCancelListener can dismiss it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Our event sink to pass messages to the callback
     */
    private EventSink listener = null;
    private String filename = "";
    private String commandName = "";
    private Handler progressHandler = null;
    /**
     * The request in flight, replaced for each path. CreateFolderCancelListener cancels it through
     * this field.
     */
    MkcolTask task = null;
    /**
     * Folder paths still waiting, removed from the front as each request starts.
     */
    private ArrayList paths = null;
    private int tot = 0;
    private String base = null;

    @SuppressWarnings("deprecation")
    public CreateFolderCommand(Context context, EventSink listener) {

        this.listener = listener;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_creating_folder));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back press cannot close the dialog, so the Cancel button, which also stops the task, is
        // the way out.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new CreateFolderCancelListener(this));

        //Now the agent handler...
        progressHandler = new ProgressHandler(this);
    }

    private void createNext() {

        // With nothing left in the list, this returns without starting a request.
        if (paths != null && paths.size() > 0) {

            String path = (String) paths.get(0);
            // The path is removed before its request starts, so onCompleteCode and onProgress see
            // only the folders still queued.
            paths.remove(0);

            if (task != null) {
                task = null;
            }

            // The bar is reset for each folder, and the second message line shows the folder name
            // taken from the URL.
            progressDialog.setProgress(0);
            task = new MkcolTask(this);
            task.setHttpClient(getHttpClient());
            String filename = StringUtil.getFileNameFromUrlString(path);
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_creating_folder) + "\n" + filename);
            try {
                path = EncodingUtils.encode(StringUtil.urlDecode(path), "utf-8", EncodingUtils.pathSafeChars, false);

                task.execute(path);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // An encoding failure goes through onProgress with status 0, like a server error.
                // If the exception has no message, the null text takes the fixed-message branch
                // there.
                onProgress(0, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Failure path: percent carries the HTTP status code, not a percentage.
     */
    @Override
    public void onProgress(int percent, String error) {
        progressDialog.dismiss();
        if (error != null) {
            // An empty message is replaced by text for the status code; for example, 409 gives the
            // missing-parent-folders text. Codes not listed keep the empty text.
            if (error.length() == 0) {
                switch (percent) {
                    case 401:
                        error = "Access denied!";
                        break;
                    case 403:
                        error = "The server does not allow collections to be created at the specified location, or the parent collection of the specified request URI exists but cannot accept members.";
                        break;
                    case 405:
                        error = "The folder already exists!";
                        break;
                    case 409:
                        error = "The folder cannot be created until the parent folders are created!";
                        break;
                    case 415:
                        error = "The request type of the body is not supported by the server.";
                        break;
                    case 507:
                        error = "Not enough storage to create folder!";
                        break;
                }
            }
            // While folders remain, the error is dropped and the next folder is tried. Only a
            // failure on the last folder reaches the listener.
            if (paths != null && paths.size() > 0) {
                createNext();
            } else {
                listener.onError(commandName, percent, error);
            }
        } else {
            // A null message is reported at once with a fixed text, even when folders are still
            // queued.
            listener.onError(commandName, percent, "An unknown error occurred creating folders");
        }
    }

    /**
     * The listener receives the status code of the last request as the success result.
     */
    public void onCompleteCode(Integer result) {
        if (paths != null && paths.size() > 0) {
            createNext();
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
        // Only this command name is handled. Any other name is reported as an unknown error with
        // status 0, and the dialog is not shown.
        if (commandName == "kDAVStackDirectoryCreateCommand") {
            this.commandName = commandName;
            progressDialog.show();
            // The list object itself is kept and emptied by createNext; the cast makes no copy.
            paths = (ArrayList) result.getData();
            if (paths != null) {
                createNext();
            }
        } else {
            listener.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
    }

    @Override
    public void onError(String error) {
    }
}
