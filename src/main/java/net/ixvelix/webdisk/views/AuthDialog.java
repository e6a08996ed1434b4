package net.ixvelix.webdisk.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.ixvelix.webdisk.R;

/**
 * Authentication dialog
 */
public class AuthDialog implements DialogInterface.OnClickListener {
	/**
	 * The auth listener
	 */
	private AuthDialogListener listener = null;
	
	/**
	 * the dialog to show for gathering info
	 */
	private AlertDialog.Builder dialogBuilder = null;
	
	/**
	 * The layout inflater
	 */
	private LayoutInflater inflater;

	/**
	 * The username field
	 */
	private EditText usernameField = null;
	
	/**
	 * The password field
	 */
	private EditText passwordField = null;
	
	/**
	 * The "save login" check box
	 */
	private CheckBox saveCheckBox = null;

	/**
	 * The parent view
	 */
	private View dialogView = null;
	
	/**
	 * The dialog's key
	 */
	public String url = null;
	
	/**
	 * The result code
	 */
	private int result = -1;
	
	/**
	 * A stored text value
	 */
	private String lastText = null;

    /**
     * Constructor
     *
     * @param context
     *            a context object
     * @param listener
     *            auth dialog listener
     * @param url
     *            callback key
     * @param title
     *            the dialog title
     * @param message
     *            the dialog message (not used)
     */
	public AuthDialog(Context context, AuthDialogListener listener, String url, String title, String message) {
		super();

		this.listener = listener;
		// This key identifies which request the dialog answers; it is public so the listener can
		// read it.
		this.url = url;

		inflater = LayoutInflater.from(context);
		
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(title);

		// With a null root, the layout params on auth_prompt's root element are ignored.
		dialogView = inflater.inflate(R.layout.auth_prompt, null);

		// These ids must exist in auth_prompt, or later field access throws NullPointerException.
		usernameField = (EditText)dialogView.findViewById(R.id.usernameField);
		passwordField = (EditText)dialogView.findViewById(R.id.passwordField);
		saveCheckBox = (CheckBox)dialogView.findViewById(R.id.checkSaveDetails);

		dialogBuilder.setView(dialogView);
		
		dialogBuilder.setPositiveButton(context.getString(R.string.button_ok), this);
		// Both buttons use this object; onClick tells them apart by the which code,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		dialogBuilder.setNegativeButton(context.getString(R.string.button_cancel), this);			
	}
	
	/**
	 * Checks current dialog result
	 * 
	 * @return integer result code
	 */
	public int getResult() {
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
	 * Returns the stored text value
	 * 
	 * @return the last value
	 */
	public String getLastText() {
		return lastText;
	}
	
	/**
	 * Displays the dialog
	 */
	public void show() {
		// Each call builds a new dialog from the builder's current settings.
		dialogBuilder.show();
	}
	
	/**
	 * Sets the dialog's result code
	 * 
	 * @param result
	 * 			the result code
	 */
	public void setResult(int result) {
		this.result = result;
	}
	
	/**
	 * Set the label for the OK button
	 * 
	 * @param label
	 *              the button label to set
	 */
	public void setPositiveLabel(String label) {
		// This replaces the earlier OK button, so it must run before show.
		dialogBuilder.setPositiveButton(label, this);			
	}
	
	/**
	 * Sets the username field's text
	 * 
	 * @param text
	 *              the text to set
	 */
	public void setUsername(String text) {
		usernameField.setText(text);
	}

	/**
	 * Sets the password field's text
	 * 
	 * @param text
	 *              the text to set
	 */
	public void setPassword(String text) {
		passwordField.setText(text);
	}

	/**
	 * Stores a text value
	 * 
	 * @param text
	 *              the text to set
	 */
	public void setLastText(String text) {
		lastText = text;
	}
	
	@Override
	/**
	 * @param dialog
	 *            the dialog 
	 * @param which
     *            the button
	 */
	public void onClick(DialogInterface dialog, int which) {
		// The fields are read for any button, cancel included, and passed to the listener.
		// listener must not be null.
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		// saveLogin is autoboxed to Boolean, and which is boxed to Integer in the call below.
		Boolean saveLogin = saveCheckBox.isChecked();
		
		listener.onAuthSubmitted(this, which, username, password, saveLogin);
	}
}
