/*
 * Records microphone audio into a 3GP file in a folder passed in the launching intent, and plays
 * that file back. onCreate picks a unique default name in the folder, and the rename dialog can
 * replace it. The recording and playing flags drive updateButtons, which disables the play button
 * while recording and the record button while playing. While recording, a java.util.Timer runs
 * ElapsedTimerTask every 500 ms. onDestroy stops any active recording or playback.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.utils.Log2;
import net.ixvelix.webdisk.views.PasswordDialog;
import net.ixvelix.webdisk.views.PasswordDialogListener;

public class RecordAudioActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, PasswordDialogListener {
	private static final String LOG_TAG = "RecordAudioActivity";
	
	private Button recordButton = null; 
	private Button playButton = null;
	private Button chooseFilenameButton = null;
	private TextView filenameView = null;
	
	TextView elapsedTimeView = null;
	
	/**
	 * Absolute target path, built as rootFolder + "/" + name. onCreate sets it first, and
	 * onPasswordEntered replaces it; updateButtons and both start methods read it.
	 */
	String filePath = null;
	
	private MediaPlayer mediaPlayer = null;
	private MediaRecorder mediaRecorder = null;
	
	private String rootFolder = null;
	
	/**
	 * updateButtons tests recording before playing, so if both flags were true the recording
	 * layout would be shown.
	 */
	boolean recording = false;
	boolean playing = false;
	
	private java.util.Timer elapsedTimer = null;
	
	/**
	 * Wall-clock milliseconds taken just after the recorder starts.
	 */
	long recordStartTime = 0;
	
	/**
	 * Created during activity construction, so it is bound to the main thread's looper.
	 */
	Handler handler = new Handler();
	
	/**
	 * Clears the button text and chooses icons only from the two flags and the file's existence.
	 * When idle, record is enabled and play is enabled only if filePath exists on disk. While
	 * recording, the record button shows stop. While playing, the play button shows stop.
	 */
	private void updateButtons() {
		this.recordButton.setText("");
		this.playButton.setText("");
		if(!this.recording && !this.playing) {
			// Needs filePath to be non-null; onCreate sets it before its first call here.
			File file = new File(this.filePath);

			this.recordButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_record));
			this.recordButton.setEnabled(true);
			
			if(file.exists()) {
				this.playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_play));
				this.playButton.setEnabled(true);
			} else {
				this.playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_play_disabled));
				this.playButton.setEnabled(false);
			}
		} else if(this.recording) {
			this.recordButton.setEnabled(true);
			this.playButton.setEnabled(false);
			this.recordButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_stop));
			this.playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_play_disabled));
		} else if(this.playing) {
			this.recordButton.setEnabled(false);
			this.playButton.setEnabled(true);
			this.recordButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_record_disabled));
			this.playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_stop));
		}
	}
	
	
	
	/**
	 * Android requires this setter order: the audio source before the output format, and the
	 * output format before the encoder. If prepare() fails, this logs, releases the recorder and
	 * the recording flag stays false.
	 */
	final void startRecording() {
		this.mediaRecorder = new MediaRecorder();
		this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		this.mediaRecorder.setOutputFile(this.filePath);
		this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		this.mediaRecorder.setOnErrorListener(this);
		this.mediaRecorder.setOnInfoListener(this);
		
		try {
			this.mediaRecorder.prepare();
			this.recording = true;
			this.mediaRecorder.start();
			this.updateButtons();
			// The timer's first tick comes 500 ms after this start time, then one follows every
			// 500 ms.
			this.recordStartTime = System.currentTimeMillis();
			this.elapsedTimer = new java.util.Timer();
			this.elapsedTimer.scheduleAtFixedRate(new ElapsedTimerTask(this), 500, 500);
		} catch (IOException e) {
			Log2.error(LOG_TAG, "prepare failed");
			this.mediaRecorder.release();
			this.mediaRecorder = null;
		}
	}
	
	/**
	 * Cancels the timer before stopping the recorder, so no tick runs after recording ends. Null
	 * checks let this run even when prepare() failed and no recorder or timer exists.
	 */
	final void stopRecording() {
		if(this.elapsedTimer != null) {
			this.elapsedTimer.cancel();
			this.elapsedTimer = null;
		}
		
		if(this.mediaRecorder != null) {
			this.mediaRecorder.stop();
			this.mediaRecorder.release();
		}
		this.mediaRecorder = null;
		
		this.recording = false;
		this.updateButtons();
	}
	
	/**
	 * prepare() is synchronous, so playback starts only after the whole setup succeeds. On
	 * IOException the player is released and playing stays false, so the buttons keep their idle
	 * state.
	 */
	final void startPlayback() {
		this.mediaPlayer = new MediaPlayer();
		try {
			this.mediaPlayer.setDataSource(this.filePath);
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.prepare();
			this.mediaPlayer.start();
			// The flag is set after start() so that updateButtons shows the stop icon on the play
			// button.
			this.playing = true;
			this.updateButtons();
		} catch (IOException e) {
			Log2.error(LOG_TAG, "prepare() failed");
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}		
	}
	
	/**
	 * Releases the player without calling stop(). onCompletion also calls this when the file ends,
	 * which re-enables the record button.
	 */
	final void stopPlayback() {
		if(this.mediaPlayer != null) {
			this.mediaPlayer.release();
			this.mediaPlayer = null;
		}
		this.playing = false;
		this.updateButtons();
	}


	/**
	 * Only the positive button with non-empty text renames. For example, "memo" becomes "memo.3gp"
	 * and filePath becomes rootFolder + "/memo.3gp", while "memo.3gp" is kept unchanged.
	 */
	@Override
	public void onPasswordEntered(PasswordDialog dialog, Integer which, String value) {
		if(which == DialogInterface.BUTTON_POSITIVE) {
			if(value.length() > 0) {
				if(!value.endsWith(".3gp")) {
					value += ".3gp";
				}
				this.filenameView.setText(value);
				this.filePath = this.rootFolder +"/"+value;
			}
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.stopPlayback();
	}
	
	
	/**
	 * The "rootFolder" extra is required, because getExtras() and the folder path are both
	 * dereferenced here without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.record_audio);
		
		this.setTitle(R.string.title_audio_recorder);
		
		Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/schim-lcd.ttf");
		
		this.elapsedTimeView = (TextView)this.findViewById(R.id.currentTimeElapsed);
		this.elapsedTimeView.setTypeface(font);
		
		
		if(this.rootFolder == null) {
			this.rootFolder = this.getIntent().getExtras().getString("rootFolder");
		}
		
		this.recordButton = (Button)this.findViewById(R.id.audioRecordButton); 
		this.playButton = (Button)this.findViewById(R.id.audioPlayButton);
		
		
		this.recordButton.setOnClickListener(new RecordToggleListener(this));
		this.playButton.setOnClickListener(new PauseToggleListener(this));
		
		
		this.filenameView = (TextView)this.findViewById(R.id.currentFilename);

		this.chooseFilenameButton = (Button)this.findViewById(R.id.chooseFilename);
		this.chooseFilenameButton.setOnClickListener(new RenameClickListener(this));
		
		// Fallback name, used as is if temp-file creation throws.
		this.filePath = "WebDAVNav.3gp";
		
		
		File dir = new File(this.rootFolder);
		
		// Use a temp file only to get a unique file name in the target folder
		try {
			File file = File.createTempFile("WebDAVNav", ".3gp", dir);
			this.filePath = file.getName();
			// Deleted at once so that no file exists yet; the play button then starts disabled,
			// and the recorder creates the file itself.
			file.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		this.filenameView.setText(this.filePath);
		// The label shows only the name, while filePath becomes absolute.
		this.filePath = this.rootFolder + "/" + this.filePath;
		
		this.updateButtons();
		
	}
	

	/**
	 * Shows the same generic message whatever the what and extra codes are. The OK button runs
	 * RecordCancelListener.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		AlertDialog adialog = new AlertDialog.Builder(this).create();
		adialog.setTitle(this.getString(R.string.title_error));
		String errorMessage = "An unknown error occurred!";
		adialog.setMessage(errorMessage);
		
		adialog.setIcon(android.R.drawable.ic_dialog_alert);
		adialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new RecordCancelListener(this));
		adialog.show();	
	}
	

	/**
	 * Only MEDIA_ERROR_SERVER_DIED gets its own message. Returning false tells MediaPlayer the
	 * error was not handled, so it then calls onCompletion, which runs stopPlayback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
	    String errorMessage = "An unknown error occurred!";
	    switch(what) {
	    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	    	errorMessage = "Server died!"; break;
	    }
	    
		AlertDialog adialog = new AlertDialog.Builder(this).create();
		adialog.setTitle(this.getString(R.string.title_error));
		adialog.setMessage(errorMessage);
		adialog.setIcon(android.R.drawable.ic_dialog_alert);
		adialog.setButton(this.getString(R.string.button_ok), new RecordDiscardListener(this));
		adialog.show();	
		return false;
	}
	

	/**
	 * Recorder info events are ignored.
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
	}
	
	
	
	/**
	 * Only reports the pause to WebDAVNavApp; recording and playback keep running while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}


	/**
	 * Stops recording and playback before super.onDestroy so the recorder and player are released
	 * with the activity.
	 */
	@Override
	protected void onDestroy() {
		if(this.recording) {
			this.stopRecording();
		}
		if(this.playing) {
			this.stopPlayback();
		}
		super.onDestroy();
	}


	@Override
	protected void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
	}

}
