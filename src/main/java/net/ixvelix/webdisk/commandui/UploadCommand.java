/*
 * Uploads one file to the server behind a horizontal progress dialog that keeps the screen on.
 * execute joins the destination folder and file name from the DavResult, encodes the result, and
 * starts an UploadFileAgent with the DavResult path and that target. It also hands the agent an
 * UploadHandler, so progress messages can update the dialog. A completed upload reported to
 * onResult closes the dialog and reports the stored path as success. onProgress reports failures
 * with text chosen by status code, and onError only closes the dialog.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.UploadFileAgent;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.utils.StringUtil;

public class UploadCommand extends DavCommand implements Callback {

    private static final String LOG_TAG = "DAVResourceUploadCommand";
    /**
     * Package-visible so UploadCancelListener3 and UploadHandler can reach it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Our event sink to pass messages to the callback
     */
    private EventSink listener = null;
    private String sourcePath = "";
    private String commandName = "";
    private Handler progressHandler = null;
    /**
     * The upload in flight; UploadCancelListener3 cancels it through this field.
     */
    UploadFileAgent task = null;
    /**
     * The DavResult path without its trailing slash. It is sent as the first task argument and
     * returned to the listener on success.
     */
    private String path = null;
    private Context context = null;

    public UploadCommand(Context context, EventSink listener) {

        this.listener = listener;
        this.context = context;
        progressDialog = new ProgressDialog(context);
        // FLAG_KEEP_SCREEN_ON stops the screen from sleeping while the dialog window is showing,
        // which covers the length of an upload.
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(context.getString(R.string.msg_uploading));
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new UploadCancelListener3(this));

        //Now the agent handler...
        progressHandler = new UploadHandler(this);
    }

    /**
     * Every call is logged as a failure and sent to onError with percent as the status code. A
     * listed code replaces the message whether or not one was given; for example, 409 gives the
     * missing-folders text. Unlisted codes keep the message passed in.
     */
    @Override
    public void onProgress(int percent, String error) {
        progressDialog.dismiss();
        Log2.logMessage(LOG_TAG, "Upload command failed");
        switch (percent) {
            case 201:
            case 204:
                error = context.getString(R.string.msg_success_upload_file);
                break;
            case 403:
                error = context.getString(R.string.msg_error_permission_upload_file);
                break;
            case 404:
                error = context.getString(R.string.msg_error_filesize_exceed_server);
                break;
            case 409:
                error = "A resource cannot be created at the destination  until one or more intermediate folders are created.";
                break;
            case 412:
                error = "Unable to overwrite file";
                break;
            case 423:
                error = "The destination resource is locked.";
                break;
            case 502:
                error = "The destination is located on a different server, which refuses to accept the resource.";
                break;
        }
        listener.onError(commandName, percent, error);
    }

    /**
     * Closes the dialog and reports the stored path, not the status code. Any exception from
     * either step is caught and dropped.
     */
    public void onCompleteCode(Integer result) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (listener != null) {
                listener.onSuccess(commandName, path);
            }
        } catch (Exception ex) {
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
        if (commandName == "kDAVUploadResourceCommand") {
            this.commandName = commandName;
            progressDialog.show();
            // The handler is passed to the agent so that its progress messages reach UploadHandler
            // and the dialog.
            task = new UploadFileAgent(this, progressHandler);
            task.setHttpClient(getHttpClient());

            String filename = result.getOwner();
            // Owner is the file name and contentType the destination folder. The message shows
            // the bare name before the two are joined.
            String path = result.getContentType();
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_uploading) + "\n" + filename);
            // An absolute URL is used as it is. Otherwise the folder and name are joined with
            // exactly one slash; for example, "/up" or "/up/" plus "a.txt" gives "/up/a.txt".
            if (!filename.startsWith("http://") && !filename.startsWith("https://")) {
                if (result.getContentType().endsWith("/")) {
                    filename = path + filename;
                } else {
                    filename = path + "/" + filename;
                }
            }
            this.path = result.getPath();
            String errorMsg = progressDialog.getContext().getString(R.string.msg_unknown_error);

            // Only one trailing slash is removed; for example, "/sd/dir/" becomes "/sd/dir".
            if (this.path.endsWith("/")) {
                this.path = this.path.substring(0, this.path.length() - 1);
            }
            try {
                filename = EncodingUtils.encode(StringUtil.urlDecode(filename), "utf-8", EncodingUtils.pathSafeChars, false);
                sourcePath = result.getPath();
                task.execute(this.path, filename);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // On an encoding failure no request starts, the dialog closes, and the listener
                // gets status 0 with the exception text.
                errorMsg = e.getLocalizedMessage();
                progressDialog.dismiss();
                listener.onError(commandName, 0, errorMsg);
            }
        } else {
            listener.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
    }

    @Override
    public void onError(String error) {
        // Only the dialog is closed; the listener is not told.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
