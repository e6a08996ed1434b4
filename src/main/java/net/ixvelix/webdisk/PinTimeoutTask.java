/*
 * Revokes the PIN unlock when a Timer fires: it logs the event and sets WebDAVNavApp.licenseValid
 * to false, the flag that PinDialogDismissListener sets to true after a correct PIN.
 */
package net.ixvelix.webdisk;

import java.util.TimerTask;

final class PinTimeoutTask extends TimerTask {
  @Override
  public void run() {
    net.ixvelix.webdisk.utils.Log2.log(
      "WebDAVNavApp",
      "PIN code protection kick in!"
    );
    // Runs on the Timer's own background thread, not the UI thread.
    WebDAVNavApp.licenseValid = false;
  }
}
