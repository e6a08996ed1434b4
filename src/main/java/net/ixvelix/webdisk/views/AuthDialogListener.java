package net.ixvelix.webdisk.views;

/**
 * Auth dialog listener interface
 */
public interface AuthDialogListener {
    /**
     * Called when an auth prompt is completed
     *
     * @param dialog
     *            the dialog
     * @param result
     *            the result code
     * @param username
     *            the username to submit
     * @param password
     *            the password to submit
     * @param saveLogin
     *            whether or not the login should be saved
     */
    void onAuthSubmitted(AuthDialog dialog, Integer result, String username, String password, Boolean saveLogin);
}
