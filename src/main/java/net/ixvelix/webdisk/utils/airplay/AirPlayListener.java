package net.ixvelix.webdisk.utils.airplay;

/**
 * Playback state of an AirPlay stream, reported by AirPlayClient on the main thread.
 */
public interface AirPlayListener {

	/** The device accepted the play request and is loading the video. */
	void onPreparing();

	/** Duration and position in seconds, as reported by GET /scrub about once a second. */
	void onProgress(Double duration, Double position);

	/** The stream was stopped, or the device refused to play it. */
	void onStop();

	/** A seek request is about to be sent. */
	void onSeekStart();

	/** The seek request has been answered. */
	void onSeekEnd();
}
