package net.ixvelix.webdisk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Timer;

import net.ixvelix.webdisk.dialogs.PinDialog;
import net.ixvelix.webdisk.models.AppSettings;

/**
 * Sets up AppSettings for the whole process and drives the PIN lock: every activity calls
 * onActivityResumed/onActivityPaused, a pause starts the timer that locks again (PinTimeoutTask),
 * and a resume while locked shows the PIN dialog.
 */
public class WebDAVNavApp extends Application {
	/** Time away from the app's activities after which the PIN is asked again. */
	private static final long PIN_TIMEOUT_MS = 5000;

	/** True once the PIN was entered in this process; PinTimeoutTask clears it. */
	static volatile boolean licenseValid = false;
	/** The last resumed activity; kept after a pause so a broadcast can still be sent. */
	static Context activeContext = null;
	private static Timer timer = null;

	PinDialog promptDialog = null;

	@Override
	public void onCreate() {
		super.onCreate();
		activeContext = getApplicationContext();
		AppSettings.getInstance().setContext(getApplicationContext());
		AppSettings.getInstance().init(this);
		licenseValid = false;
	}

	/**
	 * True when no PIN lock is set or the PIN has been entered.
	 */
	static boolean isAppEnabled() {
		return !AppSettings.getInstance().isPinlockOn() || licenseValid;
	}

	public static synchronized void onActivityResumed(Activity a) {
		activeContext = a;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		WebDAVNavApp app = (WebDAVNavApp) a.getApplication();
		// A prompt owned by another (e.g. destroyed) activity no longer covers this one.
		if (AppSettings.getInstance().isPinlockOn() && !licenseValid
				&& (app.promptDialog == null || app.promptDialog.getOwnerActivity() != a)) {
			app.promptDialog = new PinDialog(a, AppSettings.getInstance().getPinlockCode());
			app.promptDialog.setOnDismissListener(new PinDialogDismissListener(app));
			app.promptDialog.show();
		}
	}

	public static synchronized void onActivityPaused() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer(true);
		timer.schedule(new PinTimeoutTask(), PIN_TIMEOUT_MS);
	}
}
