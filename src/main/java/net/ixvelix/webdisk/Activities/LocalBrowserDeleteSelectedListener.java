/*
 * Deletes every item in the browser's selection from local storage, recursively for folders, then
 * empties the selection and refreshes the listing. An empty selection just clears and refreshes.
 */
package net.ixvelix.webdisk.Activities;

import android.content.DialogInterface;

import java.io.File;
import java.util.Set;

import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.task.DeleteTask;

class LocalBrowserDeleteSelectedListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    
    LocalBrowserDeleteSelectedListener(LocalBrowser browser) {
        this.browser = browser;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        FSItem selectedItem;
        Set<String> keys = browser.selectedItems.keySet();
        
        // Deletes on the calling thread, a folder with its contents.
        for (String key : keys) {
            // The map values are cast to FSItem, so every entry must hold one or the cast throws.
            selectedItem = (FSItem) browser.selectedItems.get(key);
            File fs = new File(selectedItem.getLocalPath());
            DeleteTask.deleteRecursively(fs);
        }
        
        // Cleared only after the loop, because removing entries while iterating the key set view
        // makes standard maps such as HashMap throw ConcurrentModificationException.
        browser.selectedItems.clear();
        browser.refresh();
    }
}
