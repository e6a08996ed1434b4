/*
 * Collects constants shared across the app, chiefly the custom broadcast action strings that
 * connect senders to receivers. PinDialogDismissListener sends PIN_SUCCEED_ACTION and
 * ServerChangeTask sends SERVER_ON_CHANGED_ACTION. NotifyReceiver matches incoming actions against
 * these strings exactly.
 */
package net.ixvelix.webdisk;

public class WebDavConstants {
  public static final int SERVER_ERROR_CODE = -1598883574;
  public static final int DEFAULT_LIMIT = 5;
  /**
   * The sending and receiving sides must use identical action values; a one-character change makes
   * NotifyReceiver ignore the broadcast without any error.
   */
  public static final String SWIPE_DETECTED_ACTION =
    "net.ixvelix.webdisk.NOTIFY_SWIPE_DETECTED";
  public static final String PIN_SUCCEED_ACTION =
    "net.ixvelix.webdisk.NOTIFY_PIN_SUCCEED";
  public static final String ERROR_STARTING_SERVER_ACTION =
    "net.ixvelix.webdisk.ERROR_STARTING_SERVER";
  public static final String SERVER_ON_CHANGED_ACTION =
    "net.ixvelix.webdisk.SERVER_ON_CHANGED";
  public static final String ANALYTICS_ID = "UA-XXXXXXXX-X";
}
