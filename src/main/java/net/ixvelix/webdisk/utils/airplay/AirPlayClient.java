package net.ixvelix.webdisk.utils.airplay;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.ixvelix.webdisk.utils.EncodingUtils;

/**
 * Plays a video on an AirPlay device through its HTTP API (POST /play, /rate, /scrub, /stop).
 * Requests run one after another on a worker thread. While a stream is active, GET /scrub is
 * polled once a second. The listener is called on the main thread.
 */
public class AirPlayClient {
	private static final int POLL_MS = 1000;
	private static final int PREPARING = 0, STOP = 1, SEEK_START = 2, SEEK_END = 3;

	/** Base URL of the device, e.g. "http://host:7000/". */
	private final String serverUrl;
	private AirPlayListener listener = null;
	private String username = null;
	private String password = null;
	private volatile boolean active = false;
	private Timer pollTimer = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor requests = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "AirPlayClient");
					t.setDaemon(true);
					return t;
				}
			});

	public AirPlayClient(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setListener(AirPlayListener listener) {
		this.listener = listener;
	}

	/** Credentials put into the media URL, since the device fetches the video itself (Basic auth only). */
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	/** True from play() until stop(), or until the device refuses the play request. */
	public boolean isActive() {
		return active;
	}

	/** Drops the requests not yet sent. */
	public void cancelPending() {
		requests.getQueue().clear();
	}

	/** Starts the video at startPosition, a fraction 0..1 of its duration. */
	public void play(String mediaUrl, double startPosition) {
		active = true;
		try {
			// mediaUrl comes decoded: it goes out encoded, as SingleDownloader encodes a path.
			mediaUrl = EncodingUtils.encodeString(mediaUrl, "utf-8", EncodingUtils.SAFE_CHARS, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String body = "Content-Location: " + withCredentials(mediaUrl) + "\n"
				+ "Start-Position: " + String.format(Locale.US, "%f", startPosition) + "\n";
		requests.execute(new Runnable() {
			@Override
			public void run() {
				if (send("POST", "play", body) != null) {
					report(PREPARING);
					startPolling();
				} else {
					active = false;
					report(STOP);
				}
			}
		});
	}

	public void pause() {
		post("rate?value=0.000000");
	}

	public void resume() {
		post("rate?value=1.000000");
	}

	/** Seeks to the given position in milliseconds. */
	public void updatePosition(int position) {
		final String path = "scrub?position=" + String.format(Locale.US, "%f", position / 1000.0);
		requests.execute(new Runnable() {
			@Override
			public void run() {
				report(SEEK_START);
				send("POST", path, null);
				report(SEEK_END);
			}
		});
	}

	public void stop() {
		active = false;
		stopPolling();
		requests.execute(new Runnable() {
			@Override
			public void run() {
				send("POST", "stop", null);
				report(STOP);
			}
		});
	}

	private void post(final String path) {
		requests.execute(new Runnable() {
			@Override
			public void run() {
				send("POST", path, null);
			}
		});
	}

	private synchronized void startPolling() {
		stopPolling();
		if (!active) {
			return;
		}
		pollTimer = new Timer("AirPlayPoll", true);
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (active) {
					poll();
				}
			}
		}, POLL_MS, POLL_MS);
	}

	private synchronized void stopPolling() {
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	/** Reads "duration: <s>" and "position: <s>" lines from GET /scrub. */
	private void poll() {
		String answer = send("GET", "scrub", null);
		if (answer == null) {
			return;
		}
		Double duration = null;
		Double position = null;
		for (String line : answer.split("\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			try {
				Double value = Double.valueOf(line.substring(colon + 1).trim());
				if (name.equals("duration")) {
					duration = value;
				} else if (name.equals("position")) {
					position = value;
				}
			} catch (NumberFormatException e) {
				// not a number: line ignored
			}
		}
		if (duration != null && position != null && active) {
			final Double d = duration;
			final Double p = position;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onProgress(d, p);
					}
				}
			});
		}
	}

	/** Calls the listener on the main thread; a listener removed meanwhile gets nothing. */
	private void report(final int event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				AirPlayListener l = listener;
				if (l == null) {
					return;
				}
				switch (event) {
				case PREPARING:
					l.onPreparing();
					break;
				case STOP:
					l.onStop();
					break;
				case SEEK_START:
					l.onSeekStart();
					break;
				case SEEK_END:
					l.onSeekEnd();
					break;
				}
			}
		});
	}

	/**
	 * Sends one request to the device. Returns the response body, or null on an I/O error or a
	 * status other than 2xx.
	 */
	private String send(String method, String path, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(new URL(serverUrl), path).openConnection();
			conn.setRequestMethod(method);
			conn.setRequestProperty("User-Agent", "MediaControl/1.0");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (method.equals("POST")) {
				byte[] data = body == null ? new byte[0] : body.getBytes("UTF-8");
				if (body != null) {
					conn.setRequestProperty("Content-Type", "text/parameters");
				}
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** "http://host/v.mp4" becomes "http://user:pass@host/v.mp4" when a user name is set. */
	private String withCredentials(String mediaUrl) {
		int scheme = mediaUrl.indexOf("://");
		if (username == null || username.length() == 0 || scheme < 0) {
			return mediaUrl;
		}
		try {
			String userInfo = encode(username) + ":" + encode(password == null ? "" : password) + "@";
			return mediaUrl.substring(0, scheme + 3) + userInfo + mediaUrl.substring(scheme + 3);
		} catch (UnsupportedEncodingException e) {
			return mediaUrl;
		}
	}

	private static String encode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}
}
