/*
 * Plays a video either in the on-screen CustomVideoView or on a configured AirPlay server through
 * AirPlayClient. onCreate takes mediaPath and optional credentials from the intent, creates the
 * AirPlay client only when a server address is configured, and sets the video source: a file path
 * directly, or an http URL carrying a Basic Authorization header when basic auth is in use. The
 * options menu switches playerMode; in AIRPLAY mode the MediaController is pointed at this
 * activity, whose MediaPlayerControl methods relay play, pause and seek to the stream client.
 * releaseStream ends the stream when playback returns to local or the activity stops.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.utils.Base64Util;
import net.ixvelix.webdisk.utils.airplay.AirPlayClient;
import net.ixvelix.webdisk.utils.airplay.AirPlayListener;
import net.ixvelix.webdisk.views.CustomVideoView;

public class MediaBrowser extends Activity implements MediaController.MediaPlayerControl {
	private String mediaPath = null;
	private String username = null;
	private String password = null;

	CustomVideoView videoView = null;
	AirPlayClient streamPlayer = null;
	MediaController mediaController = null;
	Boolean playing = false;
	/**
	 * Set by pause and cleared by start, so the next start resumes the stream instead of replaying
	 * it from a position.
	 */
	Boolean paused = false;
	/**
	 * Copied from the video view when switching to AirPlay; start turns the ratio of these two
	 * into the stream's start fraction.
	 */
	int currentPosition = 0;
	int duration = 0;
	int pendingPosition = 0;
	private int selectedIndex = -1;
	private Timer seekTimer = null;
	/**
	 * Decides which menu item is removed in onCreateOptionsMenu and whether the controller drives
	 * the video view or this activity.
	 */
	private PlaybackTarget playerMode = PlaybackTarget.LOCAL;
	private AppSettings serverConfig = null;

	private void releaseStream() {
		if (streamPlayer != null) {
			// The listener is detached first so no stream callbacks reach this activity while it
			// is being torn down; stop is sent only when the client reports an active stream.
			streamPlayer.setListener((AirPlayListener) null);
			if (seekTimer != null) {
				seekTimer.cancel();
				seekTimer = null;
			}
			if (streamPlayer.isActive()) {
				streamPlayer.stop();
			}
		}
	}
	
	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		// Seeking backward is offered only once the tracked position is past the start.
		return currentPosition > 0;
	}

	@Override
	public boolean canSeekForward() {
		return currentPosition < duration;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getDuration() {
		return duration;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.media_browser);
		
		serverConfig = AppSettings.getInstance();
		
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The player is forced fullscreen and landscape before any view is used.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		videoView = (CustomVideoView) this.findViewById(R.id.VideoView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The playback listener is attached only on Honeycomb and later, the same API level
			// guarding invalidateOptionsMenu below.
			videoView.setPlaybackListener(new MediaBrowserActionBarListener(this));
		}
		
		if (mediaPath == null) {
			Bundle extras = getIntent().getExtras();
			mediaPath = extras.getString("mediaPath");
			// Credentials are read only when the intent carries a "username" key; otherwise both
			// stay null.
			if (extras.containsKey("username")) {
				username = extras.getString("username");
				password = extras.getString("password");
			}
		}
		
		// The AirPlay client exists only when a non-empty server address is configured, so every
		// later use checks streamPlayer for null.
		if (serverConfig.getAirplayServer() != null && serverConfig.getAirplayServer().length() > 0) {
			streamPlayer = new AirPlayClient(serverConfig.getAirplayServer());
			streamPlayer.setListener(new MediaPlaybackListener(this));
		}

		mediaController = new MediaController(this);
		mediaController.setMediaPlayer(videoView);
		mediaController.setAnchorView(findViewById(R.id.VideoView));

		// Paths starting with "http" are streamed; anything else is opened as a local file with
		// setVideoPath.
		if (mediaPath.startsWith("http")) {
			Uri stream = Uri.parse(mediaPath);
			if (WebDavClient.authType == WebDavClient.AUTH_BASIC) {
				// The setVideoURI(Uri, Map) overload is hidden, so it is looked up to pass the auth header.
				Method bhAware = null;
				try {
					bhAware = videoView.getClass().getMethod("setVideoURI", Uri.class, Map.class);
					if (bhAware != null) {
						Map<String, String> credentials = new HashMap<String, String>();
						// The header value is "Basic " followed by the Base64 of the UTF-8 bytes
						// of "username:password".
						credentials.put("Authorization", "Basic " + Base64Util.encode((username + ":" + password).getBytes("UTF-8")));
						bhAware.invoke(videoView, stream, credentials);
					} else {
						videoView.setVideoURI(stream);
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					videoView.setVideoURI(stream);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (WebDavClient.authType == WebDavClient.AUTH_NONE) {
				videoView.setVideoURI(stream);
			} else {
				String errorMessage = getString(R.string.msg_video_stream_basic_auth_only);
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(getString(R.string.title_confirmation));
				dialog.setMessage(errorMessage);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
						new FinishDialogListener(this));
				dialog.show();
			}
		} else {
			videoView.setVideoPath(mediaPath);
		}

		videoView.setOnPreparedListener(new StartOnPreparedListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The video options are inflated only when an AirPlay server is configured.
		if (AppSettings.getInstance().getAirplayServer() != null && AppSettings.getInstance().getAirplayServer().length() > 0) {
			inflater.inflate(R.menu.video_options, menu);
		}
		// Removing the item for the current mode leaves only the option to switch to the other
		// target.
		if (playerMode == PlaybackTarget.AIRPLAY) {
			menu.removeItem(R.id.playOnAirPlay);
		} else {
			menu.removeItem(R.id.playLocal);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops an active stream, dropping pending requests first, before the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (streamPlayer != null) {
				if (streamPlayer.isActive()) {
					streamPlayer.cancelPending();
					streamPlayer.stop();
				}
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.playOnAirPlay:
			playerMode = PlaybackTarget.AIRPLAY;
			if (streamPlayer != null) {
				streamPlayer.setListener(new MediaPlaybackListener(this));
			}
			// Position and duration are captured before the controller is detached, so start can
			// resume the stream at the same point.
			currentPosition = videoView.getCurrentPosition();
			duration = videoView.getDuration();
			videoView.setMediaController(null);
			// From here the controller's buttons call this activity's pause, seekTo and start,
			// which forward to the AirPlay client.
			mediaController.setMediaPlayer(this);
			mediaController.show();
			// Basic auth passes the stored credentials to the stream client, no auth clears them,
			// and any other type shows the same dialog as onCreate.
			if (WebDavClient.authType == WebDavClient.AUTH_BASIC) {
				if (streamPlayer != null) {
					streamPlayer.setCredentials(username, password);
				}
			} else if (WebDavClient.authType == WebDavClient.AUTH_NONE) {
				if (streamPlayer != null) {
					streamPlayer.setCredentials(null, null);
				}
			} else {
				String errorMessage = getString(R.string.msg_video_stream_basic_auth_only);
				AlertDialog dialog = new AlertDialog.Builder(this).create();
				dialog.setTitle(getString(R.string.title_confirmation));
				dialog.setMessage(errorMessage);
				dialog.setIcon(android.R.drawable.ic_dialog_alert);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
						new FinishActivityListener(this));
				dialog.show();
			}
			// Clearing playing before start makes the controller show the stream as not yet
			// playing.
			playing = false;
			mediaController.setEnabled(true);
			start();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Rebuilds the menu so the AirPlay item is replaced by the local one.
				invalidateOptionsMenu();
			}
			handled = true;
			break;
		case R.id.playLocal:
			// The stream is released before the video view takes the controller back.
			releaseStream();
			playerMode = PlaybackTarget.LOCAL;
			paused = false;
			playing = false;
			videoView.setMediaController(mediaController);
			videoView.setVisibility(View.VISIBLE);
			mediaController.setMediaPlayer(videoView);
			// Local playback continues from the last position known for the stream, or from the
			// current point when that is zero.
			if (currentPosition > 0) {
				videoView.seekTo(currentPosition);
			}
			mediaController.show();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				invalidateOptionsMenu();
			}
			handled = true;
			break;
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}

	@Override
	protected void onResume() {
		WebDAVNavApp.onActivityResumed(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		this.releaseStream();
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch brings the playback controls back.
		mediaController.show();
		return super.onTouchEvent(event);
	}

	@Override
	public void pause() {
		// The pause request is sent once; repeated calls only keep paused set until start clears
		// it.
		if (!paused && streamPlayer != null) {
			streamPlayer.pause();
		}
		paused = true;
	}

	@Override
	public void seekTo(int i) {
		// Seeks are debounced: each call cancels the pending timer and schedules
		// PositionUpdateTask 1500 ms later. For calls at 0, 500 and 1000 ms, only the last runs,
		// at 2500 ms.
		if (seekTimer != null) {
			seekTimer.cancel();
			seekTimer = null;
		}
		if (streamPlayer != null) {
			streamPlayer.cancelPending();
			seekTimer = new Timer();
			seekTimer.schedule(new PositionUpdateTask(this, i), 1500);
			// The position updates at once so the controller shows the target while the delayed
			// task is pending; without a stream client the seek is ignored.
			this.currentPosition = i;
		}
	}

	@Override
	public void start() {
		if (paused) {
			if (streamPlayer != null) {
				streamPlayer.resume();
			}
		} else if (streamPlayer != null) {
			if (currentPosition > 0) {
				// The stream takes a fraction of the length: a position of 30000 with a duration
				// of 120000 starts the stream at 0.25.
				double position = (double) currentPosition / duration;
				streamPlayer.play(mediaPath, position);
			} else {
				streamPlayer.play(mediaPath, 0.0);
			}
		}
		paused = false;
		// The controller is hidden once play or resume has been requested.
		mediaController.hide();
	}
}
