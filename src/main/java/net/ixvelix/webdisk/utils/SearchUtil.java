/*
 * Loads a remote folder's contents through WebDavClient and filters them by name. loadDirectory
 * first asks for a files-only tree listing, and the client answers through onSuccess or onError on
 * this object. A 403 on the tree request, or a tree reply with one entry, turns treeMode off and
 * posts a reload on the Handler. That reload repeats loadDirectory as a plain folder listing. Once
 * items are stored in fsItems the listener is told, and filter then builds results from fsItems.
 */
package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.FSItem;

@SuppressWarnings("rawtypes")
public class SearchUtil implements Runnable, EventSink {
     
    private static final String TAG = "SearchUtil";
    private boolean running = false;
    /**
     * Handler() binds to the looper of the thread that constructs this object, so the reload
     * runnables run on that thread.
     */
    private Handler handler = new Handler();
    
    private Context context = null;
    private Thread searchThread = null;
    private WebDavClient requestManager = WebDavClient.getInstance();
    private ArrayList items = null;
    private boolean treeMode = true;
    /**
     * It is package-visible so the reload runnables can pass it back into loadDirectory, and it
     * holds the slash-terminated folder last requested.
     */
    String searchText = null;
    
    public SearchUtil(Context context) {
        this.context = context;      
        this.treeMode = true;
      
        this.results = new ArrayList();
    }
    
    public String getSearchText() {
        return this.searchText; 
    }
    
    public void reset() {
    }
    
    public void search(String query) {
    }
    
    /**
     * Matches names by case-insensitive substring, so "Rep" keeps "annual_report.pdf". fsItems
     * must already hold a listing because it is read without a null check, and results is replaced
     * rather than appended to.
     */
    public void filter(final String searchText) {
       String search = searchText.toLowerCase();
        
       ArrayList filtered = new ArrayList(fsItems.size());
       
       for (FSItem item : (ArrayList<FSItem>) fsItems) {
          if (item.getName().toLowerCase().contains(search))
              filtered.add(item);
       }
       this.results = filtered;    
    }
    
    public ArrayList fsItems = null;
    public ArrayList results = null;
    
    @Override
    public void warn(String event, Object message) {
    }

    @Override
    public void error(String event, Object e) {
    }
    
    @Override
    public void onError(String event, int code, Object data) {

        // a 403 on a tree query: reload with a flat directory listing
        if (event.equals("kDAVDirectoryTreeCommand")) {
            if (code == 403) {
                // It is cleared before posting so the rerun of loadDirectory takes the
                // flat-listing branch. Nothing shown sets it back to true, so every later load
                // stays flat.
                this.treeMode = false;
                handler.post(new ForbiddenReloadRunnable(this));
            }
           
        }
    }
    
    @Override
    public void onSuccess(String event, Object data) {
        if (event.equals("kDAVDirectoryTreeCommand") || event.equals("kDAVDirectoryListCommand")) {
            // It is stored even in the single-entry tree case and is overwritten again when the
            // flat listing answers.
            this.fsItems  = (ArrayList) data;
        
            // a tree listing with a single entry: reload with a flat directory listing
            if (event.equals("kDAVDirectoryTreeCommand") && this.fsItems.size() == 1) {
                this.treeMode = false;
                // The listener is skipped here and is notified only once the flat listing arrives.
                handler.post(new TreeReloadRunnable(this));
            } else {
                if (this.listener!= null)
                    this.listener.onResultsChanged();
            }
        }
    }
    
    public void loadDirectory(final String searchDir) {
        // addTrailingSlash passes null through, so a null folder reaches the request unchanged.
        this.searchText  = StringUtil.addTrailingSlash(searchDir);
        
        if (this.treeMode) {
            HashMap headers = new HashMap();
            headers.put("filesOnly", true);
            
            DavResult result = new DavResult();
            result.setPath(searchText);
            result.setHeaders(headers);
            this.requestManager.executeCommand("kDAVDirectoryTreeCommand", result, context, this);
        }
        else
        {
            DavResult result = new DavResult();
            result.setPath(searchText);
            this.requestManager.executeCommand("kDAVDirectoryListCommand", result, context, this);
        }
    }

    @Override
    public void run() {
    }
    
    public SearchResultsListener listener = null;
    
}
