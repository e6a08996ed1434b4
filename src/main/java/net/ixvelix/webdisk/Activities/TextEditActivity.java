/*
 * Plain-text editor screen. onCreate reads the file named by the url extra into a monospaced,
 * horizontally scrolling EditText and then attaches a TextEditWatcher. The options menu saves the
 * text back to the same path, toggles fullscreen, or opens GenericViewActivity on that path with a
 * markdown or syntax extra. A successful save clears the package-visible hasChanges flag, and
 * onBackPressed checks it, asking for confirmation through TextEditCloseListener and
 * TextEditNoOpListener before leaving with unsaved edits.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;

public class TextEditActivity extends Activity {
    private EditText editor = null;
    /**
     * Path from the url extra, used for reading, saving and preview; it stays null when the intent
     * has no extras.
     */
    private String filePath = null;
    private boolean fullscreen = false;
    /**
     * Package-visible, so helper classes in this package can reach it. Within this class, only a
     * successful save resets it.
     */
    boolean hasChanges = false;
    
    private void toggleFullscreen() {
        if (fullscreen) {
            // setFlags with value 0 and the FULLSCREEN mask clears just that bit and leaves the
            // other window flags alone.
            getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = false;
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullscreen = true;
        }
    }
    
    /**
     * Overwrites the whole file with the editor text, encoded with the platform default charset.
     * FileOutputStream truncates an existing file and creates a missing one when its folder
     * exists.
     */
    private void saveFile() {
        try {
            OutputStream fos = new FileOutputStream(filePath);
            try {
                byte[] buffer = editor.getText().toString().getBytes();
                
                fos.write(buffer, 0, buffer.length);
                fos.flush();
            } finally {
                // close runs in finally, so the stream is released even when write or flush
                // throws; the exception then reaches the catches below.
                fos.close();
            }
            
            Toast toast = Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 20);
            toast.show();
            // Reached only after the write succeeded, so a failed save keeps the unsaved-changes
            // prompt on back.
            hasChanges = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Both failure paths show the exception message in a toast and leave hasChanges as it
            // was.
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onBackPressed() {
        AlertDialog alert;
        
        // With unsaved edits, the back press is left to the dialog's buttons; otherwise the
        // default back handling finishes the activity.
        if (hasChanges) {
            alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getString(R.string.title_confirmation));
            alert.setMessage(getString(R.string.msg_sure_exit_with_changes));
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_exit), new TextEditCloseListener(this));
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new TextEditNoOpListener(this));
            alert.show();
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.texteditor);
        editor = (EditText) findViewById(R.id.textEditor);
        editor.setTypeface(Typeface.MONOSPACE);
        editor.setTextSize(14f);
        // Long lines stay on one row and scroll sideways instead of wrapping.
        editor.setHorizontallyScrolling(true);
        editor.setPadding(15, 15, 15, 15);
        editor.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        editor.setHorizontalFadingEdgeEnabled(false);
        editor.setVerticalFadingEdgeEnabled(false);
        Bundle parms = getIntent().getExtras();
        
        if (parms != null) {
            filePath = parms.getString("url");
        }
        
        // When there were no extras, filePath is null here and is passed to both helpers
        // unchanged.
        setTitle(StringUtil.getBaseName(filePath));
        editor.setText(FileUtils.readFile(filePath));
        // Attached after setText so that loading the file's contents does not fire the watcher.
        editor.addTextChangedListener(new TextEditWatcher(this));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.textedit_options, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent tmpIntent;
        
        switch (item.getItemId()) {
        
            case R.id.mnuSaveText:
                saveFile();
                return true;
                
            case R.id.mnuFullscreen:
                toggleFullscreen();
                return true;
                
            case R.id.mnuPreview:
            	// The preview type is chosen from the path alone: markdown files get the markdown
            	// extra and everything else the syntax extra. Only the path is passed, not the
            	// editor's text.
            	FSItem file = new FSItem(filePath);
            	tmpIntent = new Intent(this, GenericViewActivity.class);
            	
            	if (file.isMarkdown()) {
            		tmpIntent.putExtra("markdown", true);
            	} else {
            		tmpIntent.putExtra("syntax", true);
            	}
            	
            	tmpIntent.putExtra("url", filePath);
            	startActivity(tmpIntent);
            	
            	return true;
                
            case android.R.id.home:
            	// The home button finishes directly, skipping the unsaved-changes prompt that
            	// onBackPressed shows.
            	finish();
            	return true;
        }
        
        // Items not handled above return false so other handlers can process them.
        return false;
    }
}
