/*
 * Tests the text editor, reached by long-pressing t.txt in the local browser, and the audio
 * recorder, started from the browser's toolbar or menu. The checks cover file contents, toasts,
 * window flags, started intents and the answers given to dialogs. The recorder's private
 * mediaRecorder and mediaPlayer fields are read through reflection. Robolectric's media shadows
 * then report the recorder's source, encoder, output path and state, and play back a clip whose
 * length is registered beforehand.
 */
package net.ixvelix.webdisk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import net.ixvelix.webdisk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The text editor and the audio recorder, opened from the local browser. */
@RunWith(RobolectricTestRunner.class)
public class LocalEditorTest extends LocalBase {

    @Test
    public void editsSavesPreviewsAndAsksBeforeLeavingChanges() throws Exception {
        File t = write(new File(root, "t.txt"), "abc");
        LocalBrowser b = open();
        TextEditActivity edit = edit(b);
        EditText editor = edit.findViewById(R.id.textEditor);
        assertEquals("t.txt", edit.getTitle().toString());
        // The loaded text ends with a newline that the file itself lacks.
        assertEquals("abc\n", editor.getText().toString());
        // nothing changed yet: back leaves at once
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = edit(b);
        editor = edit.findViewById(R.id.textEditor);
        editor.setText("xyz");
        shadowOf(edit).clickMenuItem(R.id.mnuSaveText);
        // Saving writes the editor text exactly, with no newline added.
        assertEquals("xyz", read(t));
        assertEquals(edit.getString(R.string.msg_saved), ShadowToast.getTextOfLatestToast());
        // a save that cannot be written says so
        t.delete();
        // A folder at the file's path makes the write fail, and the toast names that path.
        t.mkdir();
        shadowOf(edit).clickMenuItem(R.id.mnuSaveText);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(t.getPath()));
        t.delete();
        // The file is restored with the saved text; the editor holds no unsaved change, so back
        // leaves at once.
        write(t, "xyz");
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = edit(b);
        shadowOf(edit).clickMenuItem(R.id.mnuFullscreen);
        // The fullscreen item toggles FLAG_FULLSCREEN on the window, so a second click clears it.
        assertTrue(fullscreen(edit));
        shadowOf(edit).clickMenuItem(R.id.mnuFullscreen);
        assertFalse(fullscreen(edit));
        // Preview opens the file on disk in the generic viewer with syntax highlighting on.
        shadowOf(edit).clickMenuItem(R.id.mnuPreview);
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(GenericViewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(t.getAbsolutePath(), preview.getStringExtra("url"));
        assertTrue(preview.getBooleanExtra("syntax", false));

        ((EditText) edit.findViewById(R.id.textEditor)).append("!");
        // An unsaved edit makes back ask before leaving.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.msg_sure_exit_with_changes), message());
        // The negative button stays in the editor; the positive one leaves without saving, so the
        // file keeps "xyz".
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        edit.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals("xyz", read(t));
    }

    private static TextEditActivity edit(LocalBrowser b) {
        // Long-presses t.txt, picks the edit item and returns the editor activity it starts.
        longPress(b, "t.txt", R.id.localEdit);
        return next(b, TextEditActivity.class);
    }

    private static boolean fullscreen(TextEditActivity a) {
        // Tests the fullscreen bit in the window's layout flags.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void recordsANamedMemoAndPlaysItBack() throws Exception {
        LocalBrowser b = open();
        b.findViewById(R.id.tool_audio).performClick();
        RecordAudioActivity rec = next(b, RecordAudioActivity.class);
        TextView name = rec.findViewById(R.id.currentFilename);
        Button record = rec.findViewById(R.id.audioRecordButton);
        Button play = rec.findViewById(R.id.audioPlayButton);
        // The default name is WebDAVNav followed by digits and the .3gp extension.
        assertTrue(name.getText().toString(), name.getText().toString().matches("WebDAVNav\\d+\\.3gp"));
        Typeface lcd = ((TextView) rec.findViewById(R.id.currentTimeElapsed)).getTypeface();
        // The elapsed-time label uses its own typeface rather than the default.
        assertNotEquals(Typeface.DEFAULT, lcd);
        // Play stays off until something has been recorded.
        assertFalse(play.isEnabled());

        rec.findViewById(R.id.chooseFilename).performClick();
        idle();
        // The typed name gets .3gp appended.
        enter("memo");
        assertEquals("memo.3gp", name.getText().toString());

        record.performClick();
        // The recorder field is read after the click that started recording.
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) field(rec, "mediaRecorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, mic.getAudioSource());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, mic.getAudioEncoder());
        // The recording goes into the browser's current folder under the chosen name.
        assertEquals(new File(root, "memo.3gp").getPath(), mic.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        assertTrue(record.isEnabled());
        assertFalse(play.isEnabled());
        // what the microphone wrote
        write(new File(mic.getOutputPath()), "#!AMR\n");
        // A second click on the same button stops and releases the recorder and turns play on.
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertTrue(play.isEnabled());

        // Registers a clip of 1000 ms, with no preparation delay, for the recorded path, so the
        // shadow player can prepare it and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mic.getOutputPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        MediaPlayer player = (MediaPlayer) field(rec, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(rec.playing);
        assertFalse(record.isEnabled());
        // Advancing the main looper 1100 ms passes the 1000 ms end, so completion fires and both
        // buttons are on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(rec.playing);
        assertTrue(record.isEnabled());
        assertTrue(play.isEnabled());
    }

    @Test
    public void recorderNeedsStorage() throws Exception {
        LocalBrowser b = open();
        // With external storage reported as removed, the record item shows an error dialog and
        // starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shadowOf(b).clickMenuItem(R.id.mnuRecordAudio);
        assertEquals(b.getString(R.string.msg_error_no_storage), message());
        assertEquals(null, shadowOf(b).getNextStartedActivity());
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
