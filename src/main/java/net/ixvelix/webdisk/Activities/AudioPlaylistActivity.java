/*
 * Plays audio items, received in the launching intent, one at a time through a single MediaPlayer,
 * streaming each from its DAV URI. onCreate fills the list and its adapter, and the Play menu item
 * calls playNext. playUrl resets the player, attaches credentials from the shared WebDavClient and
 * prepares asynchronously, handing this activity to the prepared and completion listeners.
 * currentIndex is the cursor shared by the menu actions and those listeners.
 */
package net.ixvelix.webdisk.Activities;

import android.app.ListActivity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.HashMap;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.Base64Util;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.widgets.FileAdapter;

public class AudioPlaylistActivity extends ListActivity {
  private ArrayList audioFiles = null;

  private MediaPlayer mediaPlayer = new MediaPlayer();
  /**
   * Cursor into audioFiles; playNext sets it back to -1 after the last item.
   */
  private int currentIndex = -1;
  
  WebDavClient webDavClient = WebDavClient.getInstance();

	/**
	 * Advances first, then plays. Starting at -1, the first call plays index 0. With 3 files, calls
	 * play 0, 1 and 2, then only reset to -1 without playing, so the next call starts over.
	 */
	final void playNext() {
		currentIndex++;
		if (currentIndex >= audioFiles.size())
		  currentIndex = -1;
		else {
			FSItem item = (FSItem)audioFiles.get(currentIndex);
			String url = item.getDavUri();
			playUrl(url);
		}
	}
	
  private void playUrl(String url) {
    try {
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		// reset returns the player to its idle state so setDataSource can be called again; any
		// track still playing is stopped first.
		mediaPlayer.reset();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// From API level 14 the Uri overload with request headers is used, sending a Basic
		// Authorization header built from the client's "username:password" as UTF-8 bytes encoded
		// by Base64Util; older versions get only the bare URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Uri audioUrl = Uri.parse(url);
			HashMap<String, String> requestHeaders = new HashMap<String, String>();
			String authField = "Basic " + Base64Util.encode((webDavClient.getUsername() + ":"
					+ webDavClient.getPassword()).getBytes("UTF-8"));
			requestHeaders.put("Authorization", authField);
			mediaPlayer.setDataSource(this, audioUrl, requestHeaders);			
		}
		else 
			mediaPlayer.setDataSource(url);
       
		// The prepared listener is set before prepareAsync, which returns at once and reports
		// readiness through that listener.
		mediaPlayer.setOnPreparedListener(new PlaylistPreparedListener(this));
		mediaPlayer.prepareAsync();

		mediaPlayer.setOnCompletionListener(new PlaylistCompletionListener(this));
    } catch (IOException ex) {
       Log2.d(getString(R.string.app_name), ex.getMessage());
    }
  } 
  
  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setTitle(R.string.title_audio_playlist);
	  Bundle extras = getIntent().getExtras();

	  if (extras != null)
		  audioFiles = extras.<FSItem>getParcelableArrayList("AudioFiles");

	  FileAdapter adapter = new FileAdapter(this,
		      R.layout.file_row_selectable, audioFiles,
		      AppSettings.getInstance().getDateFormat());
		  
	  setListAdapter(adapter);
	  // Installs a process-wide default java.net.Authenticator, replacing any earlier default for
	  // every URL connection in the app.
	  Authenticator.setDefault(new PlaylistAuthenticator(this));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) { 
      case R.id.playListPlay:
        {
      	playNext();
      	break;
        }
      case R.id.playlistStop:
    	  // Stop leaves currentIndex unchanged, so the next Play advances to the following item
    	  // rather than replaying this one.
    	  mediaPlayer.stop();
    	  break; 
    }
    return true;
  }
	  
  @Override
  protected void onPause() {
      super.onPause();
      WebDAVNavApp.onActivityPaused();
  }

  @Override
  protected void onDestroy() {
      // Frees the player's native resources; mediaPlayer must not be used after this.
      mediaPlayer.release();
      super.onDestroy();
  }

  @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.audio_playlist_options, menu);
        return super.onPrepareOptionsMenu(menu);
    }

  @Override
  protected void onResume() {
      super.onResume();
      WebDAVNavApp.onActivityResumed(this);
  }
}
