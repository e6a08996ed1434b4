/*
 * Hides the owning activity's root layout while asking for a PIN, restoring it only on a correct
 * entry in PinAcceptClickListener. Wrong entries go to onWrongPin, which shows an alert and leaves
 * the dialog open for another try. Callers read isUnlocked after the dialog closes.
 */
package net.ixvelix.webdisk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.ixvelix.webdisk.R;

/**
 * Simple PIN dialog; hides the activity's root layout until the correct PIN is entered.
 */
public class PinDialog extends Dialog {
    /**
     * Looked up in the activity, so the Context must be an Activity; null if the layout has no
     * root_layout view, and every use checks for that.
     */
    View rootLayout = null;
    private Context context = null;
    boolean unlocked = false;
    EditText pinInput = null;
    String pin = null;
    private int failedAttempts = 0;

    public PinDialog(Context aContext, String s) {
        super(aContext);
        context = aContext;
        rootLayout = ((Activity) context).findViewById(R.id.root_layout);
        pin = s;
        unlocked = false;
        failedAttempts = 0;
    }

    final void onWrongPin() {
        failedAttempts++;
        // Attempts one to five show an alert; the sixth wrong entry makes the count 6, which
        // closes the dialog still locked.
        if (failedAttempts > 5) {
            dismiss();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(context.getString(R.string.title_error));
            alertDialog.setMessage(context.getString(R.string.msg_incorrect_pin));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_ok), new PinErrorOkListener(this));
            alertDialog.show();
        }
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_pinlock_pin);
        setContentView(R.layout.pin_dialog);
        if (rootLayout != null) rootLayout.setVisibility(View.GONE);
        pinInput = (EditText) findViewById(R.id.pinCode);
        // Digits plus a decimal point, with no sign, are accepted.
        pinInput.setKeyListener(DigitsKeyListener.getInstance(false, true));
        pinInput.setOnFocusChangeListener(new PinFocusChangeListener(this));
        Button btn = (Button) findViewById(R.id.acceptPinButton);
        btn.setOnClickListener(new PinAcceptClickListener(this));
        btn = (Button) findViewById(R.id.cancelButton);
        btn.setOnClickListener(new PinCancelClickListener(this));
    }
}
