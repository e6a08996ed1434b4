package net.ixvelix.webdisk.views;

/**
 * Password dialog listener interface
 */
public interface PasswordDialogListener {
    /**
     * Called when the prompt is submitted
     *
     * @param dialog
     *            the dialog that was submitted
     * @param which
     *            the button that was pressed
     * @param password
     *            the submitted password
     */
    void onPasswordEntered(PasswordDialog dialog, Integer which, String password);
}
