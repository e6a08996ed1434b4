package net.ixvelix.webdisk.utils.playback;

import net.ixvelix.webdisk.utils.airplay.AirPlayListener;

/**
 * The playback callbacks a player screen implements; the same as AirPlayListener.
 */
public interface PlaybackProgressListener extends AirPlayListener {
}
