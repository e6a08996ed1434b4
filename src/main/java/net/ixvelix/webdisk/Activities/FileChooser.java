/*
 * Lets the user browse the local file system and hands a choice back to the calling activity
 * through setResult: tapping a file returns it alone, checked files go back as a list from the
 * options menu, and the folder button returns the folder on screen. showDirectory rebuilds the
 * list and its adapter from currentDir on every navigation or refresh. selectedItems outlives
 * navigation, so checks made in one folder still show when it is listed again. A new folder is
 * named in a PasswordDialog and created by FileClient, and the list is refreshed in onSuccess.
 */
package net.ixvelix.webdisk.Activities;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;
import net.ixvelix.webdisk.client.FileClient;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.ItemCheckListener;
import net.ixvelix.webdisk.views.PasswordDialog;
import net.ixvelix.webdisk.views.PasswordDialogListener;
import net.ixvelix.webdisk.widgets.FileAdapter;

public class FileChooser extends ListActivity implements View.OnClickListener, TaskListener, ItemCheckListener, PasswordDialogListener {
    private FileClient commandManager;
    private FileAdapter adapter;
    private File currentDir;
    private boolean folderChooser;
    /**
     * Stays -1 when no extras arrive; otherwise it is echoed back under "tag" in every result
     * intent.
     */
    private int requestTag;
    private FileResult params;
    /**
     * Maps the md5Hex of an item's local path to its FSItem, so checking the same file twice
     * overwrites the entry rather than adding one.
     */
    private Map selectedItems = new HashMap();
    /**
     * Set when extras arrive without "currentDir"; onResume then closes the activity before
     * anything is shown.
     */
    private Boolean finishOnResume = false;
    private TextView pathLabel = null;

    public FileChooser() {
        commandManager = FileClient.getInstance();
        params = new FileResult();
    }

    /**
     * The list follows HashMap key order, not the order the items were checked in.
     */
    private void returnSelectedFiles() {
        Set<String> keys = selectedItems.keySet();
        ArrayList<String> selectedFiles = new ArrayList<String>();
        for (String k : keys) {
            selectedFiles.add(((FSItem) selectedItems.get(k)).getLocalPath());
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("fileList", selectedFiles);
        returnIntent.putExtra("tag", requestTag);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void returnSingleFile(final FSItem fsItem) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("filePath", fsItem.getLocalPath());
        returnIntent.putExtra("tag", requestTag);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Folders come first, then files, each sorted by FSItem's own ordering, with ".." put at index
     * 0 when a parent exists. In folder-chooser mode files are skipped entirely.
     */
    private void showDirectory(File dir) {
        File[] files = dir.listFiles();
        setTitle(dir.getName());
        pathLabel.setText(dir.getAbsolutePath());
        List<FSItem> dirItems = new ArrayList<FSItem>();
        List<FSItem> fileItems = new ArrayList<FSItem>();
        // If listFiles returns null, the loop throws at once, the catch leaves both lists empty,
        // and only ".." is shown.
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    FSItem fsItem = new FSItem(file.getName(), "NSFileTypeDirectory", file.getAbsolutePath(), new Date(file.lastModified()));
                    dirItems.add(fsItem);
                } else if (!folderChooser) {
                    FSItem fsItem2 = new FSItem(file.getName(),"NSFileTypeRegular",file.getAbsolutePath(),new Date(file.lastModified()), (double) file.length());
                    fileItems.add(fsItem2);
                }
            }
        } catch (Exception e) {
        }
        Collections.sort(dirItems);
        Collections.sort(fileItems);
        dirItems.addAll(fileItems);
        if (dir.getParent() != null) {
            FSItem fsItem1 = new FSItem("..","NSFileTypeDirectory",dir.getParent(),new Date(dir.lastModified()));
            dirItems.add(0, fsItem1);
        }

        // Rebuilt items are new objects, so the checked state is restored by matching path hashes,
        // which keeps selections made before leaving and returning to a folder.
        for(FSItem item: dirItems) {
            String tmp = StringUtil.md5Hex(item.getLocalPath());
            if(selectedItems.containsKey(tmp)) {
                item.setDirty(true);
            }
        }
        // Folder mode uses the plain row and sets no check listener; file mode wires onItemChecked
        // so rows can be checked.
        if (folderChooser) {
            adapter = new FileAdapter(this, R.layout.file_row, dirItems, AppSettings.getInstance().getDateFormat());
        } else {
            adapter = new FileAdapter(this, R.layout.file_row_selectable, dirItems, AppSettings.getInstance().getDateFormat());
            adapter.setThumbnailsEnabled(AppSettings.getInstance().isShowImageThumbs());
            adapter.listener = this;
        }

        setListAdapter(adapter);

    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.file_chooser);
        Button button;
        requestTag = -1;
        folderChooser = false;

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.file_toolbar);
        pathLabel = (TextView) findViewById(R.id.txtCurrentFolder);
        button = (Button) findViewById(R.id.button_selectFolder);
        // With extras, the caller controls mode and start folder; without them it browses from
        // external storage, the select-folder button is hidden and the tag stays -1.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            button.setOnClickListener(this);
            requestTag = extras.getInt("tag");
            folderChooser = extras.getBoolean("folderChooser");
            String dir = extras.getString("currentDir");

            if(dir != null) {
                currentDir = new File(dir);
            } else {
                finishOnResume = true;
            }
        } else {
            button.setVisibility(View.GONE);
            currentDir = new File(Environment.getExternalStorageDirectory().getPath());
        }

        if (currentDir != null) showDirectory(currentDir);

    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        FSItem o = (FSItem) adapter.getItem(position);
        // A tap on a file returns it only while nothing is checked; once any item is checked, taps
        // on files do nothing and the menu is used instead.
        if(o.isDirectory() || o.getFileType().equalsIgnoreCase("parent directory")) {
            currentDir = new File(o.getLocalPath());
            showDirectory(currentDir);
        } else {
            if(selectedItems.size() <= 0) {
                returnSingleFile(o);
            }
        }
    }

    @Override
    public void onError(String tag, int code, Object data) {
        Toast.makeText(this, getString(R.string.title_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the folder-creation result is acted on: the current folder is relisted so the new
     * folder appears.
     */
    @Override
    public void onSuccess(String tag, Object data) {
        boolean refresh = false;
        if (tag.equals("kFILECreateFolderCommand")) {
            Toast.makeText(this, getString(R.string.folder_created), Toast.LENGTH_SHORT).show();
            refresh = true;
        }

        if(refresh) {
            showDirectory(currentDir);
        }
    }

    @Override
    public void onItemChecked(FSItem fileInfo, boolean checked) {
        // The key is hashed from the path exactly as in showDirectory; the two must agree or
        // restored checks would not match.
        String tmp = StringUtil.md5Hex(fileInfo.getLocalPath());
        if (checked) {
            selectedItems.put(tmp, fileInfo);
        } else {
            if(selectedItems.containsKey(tmp)) {
                selectedItems.remove(tmp);
            }
        }
        // On API 11 and up the menu is rebuilt now, so onPrepareOptionsMenu can switch between the
        // single and multi-selection menus as the count crosses zero.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onPasswordEntered(PasswordDialog sender, Integer which, String password) {
        String tag = sender.dialogKey;
        String target;
        if(tag.equals("kFILECreateFolderCommand")) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
                if(password.length() > 0) {
                    // The FileResult carries the full target path in its message; the outcome
                    // arrives in onSuccess or onError under the same tag.
                    target = StringUtil.joinPath(currentDir.getAbsolutePath(),password);
                    FileResult fr = new FileResult();
                    fr.setMessage(target);
                    fr.setStatus(1);
                    commandManager.executeCommand(tag, fr, this, this);
                }
            }
        }
    }

    public void onToolClick(View view) {
        // The view is cast to ImageButton, so only image buttons may route their clicks here.
        ImageButton btn = (ImageButton) view;
        btn.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        switch(btn.getId()) {
            case R.id.tool_newfolder:
                PasswordDialog fd = new PasswordDialog(this, this, "kFILECreateFolderCommand", getString(R.string.title_new_folder), getString(R.string.msg_new_folder));
                fd.setHint(getString(R.string.title_new_folder));
                fd.setText("");
                fd.setPositiveLabel(getString(R.string.button_create));
                fd.show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The select-folder button returns the folder on screen under "filePath", the same key
        // returnSingleFile uses for a file.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("filePath", currentDir.getAbsolutePath());
        returnIntent.putExtra("tag", requestTag);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.onActivityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.onActivityResumed(this);

        if (finishOnResume) {
            this.finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int selectionCount = selectedItems.size();
        // The menu is cleared first because this runs again after every invalidation, and
        // inflating twice would duplicate items.
        menu.clear();

        MenuInflater inflater = getMenuInflater();
        if(selectionCount > 0) {
            inflater.inflate(R.menu.multi_local_file_chooser,menu);
        } else {
            inflater.inflate(R.menu.local_file_chooser,menu);
        }
        return(super.onPrepareOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.localMultiUpload:
                    returnSelectedFiles();
                    break;
                case R.id.localCancelMenu:
                    finish();
                    break;
                case R.id.localMultiDeselect:
                    // Relisting after clearing rebuilds items without the dirty flag, so the
                    // checkboxes on screen clear as well.
                    selectedItems.clear();
                    showDirectory(currentDir);
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

}
