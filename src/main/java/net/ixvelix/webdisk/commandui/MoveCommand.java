/*
 * Moves or renames one resource on the server with a single request, showing a plain progress
 * dialog meanwhile. execute builds the destination from the DavResult's owner and contentType,
 * encodes the source and destination URIs, and starts a MoveResourceAgent. An encoding failure in
 * either URI is reported to the listener and no request is made. A completed request reported to
 * onResult goes to onCompleteCode, which closes the dialog and passes on the status code;
 * onProgress handles failures and maps empty messages to text for the status code.
 */
package net.ixvelix.webdisk.commandui;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.UnsupportedEncodingException;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavCommand;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.agent.MoveResourceAgent;
import net.ixvelix.webdisk.listener.Callback;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.EncodingUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class MoveCommand extends DavCommand implements Callback {

    /**
     * No cancel button is set. The dialog is closed by onCompleteCode, onProgress or an encoding
     * failure in execute.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Our event sink to pass messages to the callback
     */
    private EventSink listener = null;
    private String path = "";
    private String commandName = "";

    public MoveCommand(Context context, EventSink listener) {
        this.listener = listener;
        progressDialog = new ProgressDialog(context);
    }

    /**
     * percent carries the HTTP status code and filename the error message. An empty message is
     * replaced for listed codes; for example, 423 gives the locked-destination text. A null or
     * non-empty message passes unchanged, and every call, including 201 or 204, goes to onError.
     */
    @Override
    public void onProgress(int percent, String filename) {
        progressDialog.dismiss();
        if ((filename != null) && (filename.length() == 0)) {
            switch (percent) {
                case 201:
                case 204:
                    filename = "Successfully renamed resource";
                    break;
                case 409:
                    filename = "A resource cannot be created at the destination URI until one or more intermediate collections are created.";
                    break;
                case 412:
                    filename = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
                    break;
                case 403:
                    filename = "The source URI and the destination URI are the same.";
                    break;
                case 423:
                    filename = "The destination resource is locked.";
                    break;
                case 502:
                    filename = "The destination URI is located on a different server, which refuses to accept the resource.";
                    break;
                case 500:
                    filename = "An error occurred moving the resource, please check target folder permissions.";
                    break;
            }
        }
        listener.onError(commandName, percent, filename);
    }

    public void onCompleteCode(Integer result) {
        progressDialog.dismiss();
        listener.onSuccess(commandName, result);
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
        if (commandName == "kDAVMoveResourceCommand") {
            this.commandName = commandName;
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
            progressDialog.show();
            MoveResourceAgent task = new MoveResourceAgent(this);
            task.setHttpClient(getHttpClient());
            String filename = result.getOwner();
            // An owner that is not already an absolute URL is a name inside the destination
            // folder held in contentType, joined with exactly one slash: "/a" or "/a/" plus
            // "b.txt" both give "/a/b.txt".
            if (!filename.startsWith("http://") && !filename.startsWith("https://")) {
                if (result.getContentType().endsWith("/")) {
                    filename = result.getContentType() + filename;
                } else {
                    filename = result.getContentType() + "/" + filename;
                }
            }

            // The source is the DavResult path. It is encoded with pathSafeChars, while the
            // destination uses targetSafeChars.
            String sourceUri = result.getPath();
            boolean error = false;
            // This default text is replaced by the exception message if encoding fails.
            String errorMsg = progressDialog.getContext().getString(R.string.msg_unknown_error);

            try {
                sourceUri = EncodingUtils.encode(StringUtil.urlDecode(sourceUri), "utf-8", EncodingUtils.pathSafeChars, false);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                error = true;
                errorMsg = e.getLocalizedMessage();
                e.printStackTrace();
            }

            try {
                // The request is skipped when the source failed to encode, so it starts only with
                // both URIs encoded.
                if (!error) {
                    task.execute(sourceUri, EncodingUtils.encode(StringUtil.urlDecode(filename), "utf-8", EncodingUtils.targetSafeChars, false));
                }
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                error = true;
                errorMsg = e.getLocalizedMessage();
            }

            // On either failure, the dialog closes and the listener gets status 0 with the
            // exception text.
            if (error) {
                progressDialog.dismiss();
                listener.onError(commandName, 0, errorMsg);
            }
        } else {
            listener.onError(commandName, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
    }

    @Override
    public void onError(String error) {
    }
}
