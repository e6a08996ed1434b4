package net.ixvelix.webdisk.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import net.ixvelix.webdisk.R;

/**
 * Password entry dialog
 */
public class PasswordDialog implements DialogInterface.OnClickListener {
    /**
     * The listener for this prompt's results
     */
    private PasswordDialogListener listener = null;

    /**
     * The dialog builder object
     */
    private AlertDialog.Builder dialogBuilder = null;

    /**
     * The input field
     */
    private EditText passwordField = null;

    /**
     * Key used to identify the create dialog
     */
    public String dialogKey = null;

    /**
     * The result of the prompt
     */
    private int result = -1;

    /**
     * The prompt's initial value
     */
    private String initialValue = null;

    /**
     * The prompt's placeholder text
     */
    private String placeholder = null;

    /**
     * Constructor
     *
     * @param context
     *            a context object
     * @param listener
     *            the prompt listener
     * @param key
     *            used to identify the prompt
     * @param title
     *            the prompt title
     * @param message
     *            the prompt message
     */
    public PasswordDialog(Context context, PasswordDialogListener listener, String key, String title, String message) {
        // dialogKey lets the listener tell which prompt was submitted.
        this.listener = listener;
        this.dialogKey = key;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);

        // The field gets a clear button; its text stays visible until maskInput is called.
        passwordField = new ClearableEditText(context);

        // The input field is the dialog's only custom view, shown below the message.
        dialogBuilder.setView(passwordField);

        dialogBuilder.setPositiveButton(context.getString(R.string.button_ok), this);
        dialogBuilder.setNegativeButton(context.getString(R.string.button_cancel), this);
    }

    /**
     * Checks current dialog result
     *
     * @return constant representing the result
     */
    public int getResult()
    {
        // This stays -1 unless setResult is called; onClick never sets it.
        return result;
    }

    /**
     * Returns the dialog builder object
     *
     * @return the dialog builder
     */
    public AlertDialog.Builder getDialogBuilder() {
        return dialogBuilder;
    }

    /**
     * Returns the initial value that was passed into the dialog
     *
     * @return the initial value
     */
    public String getInitialValue() {
        return initialValue;
    }

    /**
     * Masks the input field for password entry
     */
    public void maskInput() {
        // The display shows masked characters; the text returned by getText is unchanged.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Set the prompt's placeholder text
     * 
     * @param text
     *              the text to set as the placeholder
     */
    public void setHint(String text)
    {
        // This sets the field's hint only; the placeholder returned by getPlaceholder is
        // unaffected.
        passwordField.setHint(text);
    }

    /**
     * Sets the dialog's result code
     * 
     * @param result
     *              the result code to set
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Set the label for the OK button
     *
     * @param label
     *              the new label
     */
    public void setPositiveLabel(String label) {
        // This replaces the earlier OK button, so it must run before show.
        dialogBuilder.setPositiveButton(label, this);
    }

    /**
     * Returns the input field's placeholder text
     *
     * @return
     *          the input field's placeholder text
     */
    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Displays the dialog
     */
    public void show() {
        // Each call builds a new dialog from the builder's current settings.
        dialogBuilder.show();
    }

    /**
     * Sets the input field's text
     *
     * @param text
     *              the text to set
     */
    public void setText(String text) {
        passwordField.setText(text);
    }

    /**
     * Sets the prompt's initial value
     *
     * @param initialValue
     *              the value to set
     */
    public void setInitialValue(String initialValue) {
        // This value is only stored; it is not put into the field, which setText does.
        this.initialValue = initialValue;
    }

    /**
     * Set the placeholder text for the input field
     *
     * @param placeholder
     *              the text to set
     */
    public void setPlaceholder(String placeholder) {
        // This value is only stored; setHint is what changes the field's hint.
        this.placeholder = placeholder;
    }

    @Override
    /**
     * @param dialog
     *            the dialog
     * @param which
     *            the button
     */
    public void onClick(DialogInterface dialog, int which) {
        // The password is read for any button, cancel included. listener must not be null.
        String password = passwordField.getText().toString();
        listener.onPasswordEntered(this, which, password);
    }
}
