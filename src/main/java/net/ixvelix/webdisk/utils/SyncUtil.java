package net.ixvelix.webdisk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.callback.TaskListener;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.FileClient;
import net.ixvelix.webdisk.client.FileResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.FSSyncItem;
import net.ixvelix.webdisk.models.Sync;

/**
 * Folder sync engine. preview/startSync list the remote folder, scan the local folder and compare
 * both with the state saved by the last run; the differences are sorted into the categories of
 * getChanges. start() then carries out the marked items one at a time through the WebDAV and
 * file clients, lists both sides again and saves that as the new state.
 *
 * State maps are keyed by FSItem.getRelativePath(remoteRoot, localRoot): the decoded remote URL
 * an item has, or would have (folders end in "/").
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SyncUtil implements EventSink, TaskListener {

    private static final String TAG = "SyncUtil";

    private static SyncUtil instance = null;

    /** Listing and comparing (preview). */
    private static final int PHASE_COMPARE = 0;
    /** Carrying out the marked items. */
    private static final int PHASE_RUN = 1;
    /** Listing again and saving the new state. */
    private static final int PHASE_SAVE = 2;

    private static final int ACTION_DOWNLOAD = 0;
    private static final int ACTION_UPLOAD = 1;
    private static final int ACTION_DELETE_LOCAL = 2;
    private static final int ACTION_DELETE_REMOTE = 3;

    private static final int RESULT_PENDING = 0;
    private static final int RESULT_OK = 1;
    private static final int RESULT_FAILED = 2;

    SyncListener listener = null;
    private Context context = null;
    private Sync sync = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int phase = PHASE_COMPARE;

    /** Category code -> ArrayList of FSSyncItem, read by SyncPreviewActivity. */
    private HashMap changes = new HashMap();

    /** Decoded remote root URL, slash-terminated. */
    private String remoteRoot = null;
    /** Local root folder without trailing slash. */
    private String localRoot = null;
    private ArrayList remoteItems = null;

    /** Current remote/local items and the saved snapshots, key -> FSItem. */
    private HashMap remoteMap = new HashMap();
    private HashMap localMap = new HashMap();
    private HashMap remoteState = new HashMap();
    private HashMap localState = new HashMap();

    /** FSSyncItem -> key, for the items handed to the preview. */
    private HashMap itemKeys = new HashMap();
    /** Keys not synced this run: they keep their old snapshot entries so they show up again. */
    private HashSet held = new HashSet();

    /** Keys still to do, key -> Integer action, key -> FSSyncItem. */
    private ArrayList queue = new ArrayList();
    private HashMap actions = new HashMap();
    private HashMap queuedItems = new HashMap();
    private String currentKey = null;
    private int opResult = RESULT_PENDING;
    private String errors = "";

    public static synchronized SyncUtil getInstance() {
        if (instance == null) {
            instance = new SyncUtil();
        }
        return instance;
    }

    /**
     * The new object also becomes the one getInstance returns, so the preview screen finds it.
     */
    public static synchronized SyncUtil newInstance() {
        instance = new SyncUtil();
        return instance;
    }

    public void setContext(Context c) {
        this.context = c;
    }

    public void setListener(SyncListener l) {
        this.listener = l;
    }

    public HashMap getChanges() {
        return changes;
    }

    public boolean hasChanges() {
        for (Object list : changes.values()) {
            if (((ArrayList) list).size() > 0) {
                return true;
            }
        }
        return false;
    }

    public void startSync(Context c, Sync s, SyncListener l) {
        preview(c, s, l);
    }

    /**
     * Dry run: lists and compares only. The listener hears onSyncComplete (then read
     * hasChanges/getChanges), onRefresh when the server refuses the listing, or onSyncError.
     */
    public void preview(Context c, Sync s, SyncListener l) {
        this.context = c;
        this.sync = s;
        this.listener = l;
        this.phase = PHASE_COMPARE;
        this.changes = new HashMap();
        this.itemKeys = new HashMap();
        this.held = new HashSet();
        this.errors = "";

        handler.post(new SyncStartNotifier(this));

        String url = s.getRemoteUrl();
        String path = s.getLocalPath();
        if (url == null || path == null || path.length() == 0) {
            handler.post(new SyncMessageRunnable(this, c.getString(R.string.msg_unknown_error)));
            return;
        }
        this.remoteRoot = StringUtil.addTrailingSlash(StringUtil.urlDecode(url));
        this.localRoot = StringUtil.cleanPath(path);

        listRemote();
    }

    /**
     * Carries out the marked items of getChanges: folders are created first (parents first),
     * then files are copied, then deletions run (children first).
     */
    public void start() {
        this.phase = PHASE_RUN;
        this.errors = "";
        this.queue = new ArrayList();
        this.actions = new HashMap();
        this.queuedItems = new HashMap();
        this.currentKey = null;

        ArrayList folders = new ArrayList();
        ArrayList files = new ArrayList();
        ArrayList deletions = new ArrayList();

        for (Object category : changes.keySet()) {
            for (FSSyncItem item : (ArrayList<FSSyncItem>) changes.get(category)) {
                String key = (String) itemKeys.get(item);
                int action = getAction((String) category, item);
                if (key == null) {
                    continue;
                }
                if (action < 0) {
                    held.add(key);
                    continue;
                }
                actions.put(key, Integer.valueOf(action));
                queuedItems.put(key, item);
                if (action == ACTION_DELETE_LOCAL || action == ACTION_DELETE_REMOTE) {
                    deletions.add(key);
                } else if (item.isDirectory()) {
                    folders.add(key);
                } else {
                    files.add(key);
                }
            }
        }

        Collections.sort(folders, new NameLengthAscComparator(this));
        Collections.sort(files, new NameLengthAscComparator(this));
        Collections.sort(deletions, new NameLengthDescComparator(this));
        queue.addAll(folders);
        queue.addAll(files);
        queue.addAll(deletions);

        handler.post(new SyncCycleRunnable(this));
    }

    /**
     * What a marked item of a category does, or -1 when it is skipped. A conflict takes the
     * server copy when checked and the phone copy when unchecked.
     */
    private int getAction(String category, FSSyncItem item) {
        if (category.equals("conflicts")) {
            if (item.isChecked()) {
                return ACTION_DOWNLOAD;
            }
            if (item.isUnchecked()) {
                return ACTION_UPLOAD;
            }
            return -1;
        }
        if (!item.isMarkedForSync()) {
            return -1;
        }
        if (category.equals("remote_new") || category.equals("remote_changed")) {
            return ACTION_DOWNLOAD;
        }
        if (category.equals("local_new") || category.equals("local_changed")) {
            return ACTION_UPLOAD;
        }
        if (category.equals("remote_deleted")) {
            return ACTION_DELETE_LOCAL;
        }
        if (category.equals("local_deleted")) {
            return ACTION_DELETE_REMOTE;
        }
        return -1;
    }

    /**
     * UI thread, before each cycle and before onSyncComplete: folds the result of the operation
     * that just finished into the run. A failed item keeps its old state.
     */
    void updateState() {
        if (phase == PHASE_RUN && currentKey != null && opResult != RESULT_PENDING) {
            if (opResult == RESULT_FAILED) {
                held.add(currentKey);
            }
            currentKey = null;
        }
    }

    /**
     * UI thread: starts the next operation; its callback posts the next cycle. With the queue
     * empty the remote side is listed again to save the new state.
     */
    void runCycle() {
        if (queue.isEmpty()) {
            phase = PHASE_SAVE;
            listRemote();
            return;
        }

        String key = (String) queue.remove(0);
        FSSyncItem item = (FSSyncItem) queuedItems.get(key);
        int action = ((Integer) actions.get(key)).intValue();
        currentKey = key;
        opResult = RESULT_PENDING;

        if (action == ACTION_DOWNLOAD) {
            String target = getLocalTarget(key, item);
            if (item.isDirectory()) {
                FileResult result = new FileResult();
                result.setMessage(target);
                result.setStatus(1);
                FileClient.getInstance().executeCommand("kFILECreateFolderCommand", result, context, this);
            } else {
                // The agent writes the file but does not create its folder.
                File parent = new File(target).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                DavResult result = new DavResult();
                result.setPath(((FSItem) remoteMap.get(key)).getDavUri());
                result.setOwner(target);
                WebDavClient.getInstance().executeCommand("kDAVDownloadResourceCommand", result, context, this);
            }
        } else if (action == ACTION_UPLOAD) {
            String target = getRemoteTarget(key, item);
            DavResult result = new DavResult();
            if (item.isDirectory()) {
                result.setPath(StringUtil.getParentPath(target));
                result.setOwner(target);
                WebDavClient.getInstance().executeCommand("kDAVCreateDirectoryCommand", result, context, this);
            } else {
                result.setPath(((FSItem) localMap.get(key)).getLocalPath());
                result.setOwner(target);
                result.setContentType(StringUtil.getParentPath(target));
                WebDavClient.getInstance().executeCommand("kDAVUploadResourceCommand", result, context, this);
            }
        } else if (action == ACTION_DELETE_LOCAL) {
            FileResult result = new FileResult();
            result.setMessage(((FSItem) localMap.get(key)).getLocalPath());
            FileClient.getInstance().executeCommand("kFILEDeleteCommand", result, context, this);
        } else {
            String target = ((FSItem) remoteMap.get(key)).getDavUri();
            DavResult result = new DavResult();
            result.setPath(StringUtil.getParentPath(target));
            result.setOwner(target);
            WebDavClient.getInstance().executeCommand("kDAVDeleteResourceCommand", result, context, this);
        }
    }

    /**
     * Worker thread: scans the local folder, then compares (preview) or saves the new state
     * (after the run).
     */
    void runSync() {
        try {
            HashMap remoteNow = mapRemoteItems(remoteItems);
            HashMap localNow = mapLocalItems();

            if (phase == PHASE_SAVE) {
                saveState(remoteNow, localNow, true);
                handler.post(new SyncFinishNotifier(this));
                if (errors.length() > 0) {
                    handler.post(new SyncMessageRunnable(this, errors));
                }
                handler.post(new SyncIdleNotifier(this));
            } else {
                remoteMap = remoteNow;
                localMap = localNow;
                // Copies, so the maps the Sync holds are not changed here.
                remoteState = new HashMap(sync.getLastStateRemoteMap());
                localState = new HashMap(sync.getLastStateLocalMap());
                compare();
                // Nothing to do: both sides agree, so that is the state to keep.
                if (!hasChanges()) {
                    saveState(remoteMap, localMap, false);
                }
                handler.post(new SyncCompleteRunnable(this));
            }
        } catch (Exception e) {
            Log2.error(TAG, "Sync failed: " + e);
            handler.post(new SyncMessageRunnable(this, e.toString()));
            if (phase == PHASE_SAVE) {
                handler.post(new SyncIdleNotifier(this));
            }
        }
    }

    /**
     * Sorts every key of the current sides and the snapshots into a category. Changes the sync
     * type or the delete option does not allow are held (not listed, old state kept).
     */
    private void compare() {
        ArrayList remoteNew = new ArrayList();
        ArrayList localNew = new ArrayList();
        ArrayList remoteChanged = new ArrayList();
        ArrayList localChanged = new ArrayList();
        ArrayList remoteDeleted = new ArrayList();
        ArrayList localDeleted = new ArrayList();
        ArrayList conflicts = new ArrayList();

        int type = sync.getType();
        boolean download = type != 2;
        boolean upload = type != 1;
        boolean delete = sync.isAllowDelete();

        TreeSet keys = new TreeSet();
        keys.addAll(remoteMap.keySet());
        keys.addAll(localMap.keySet());
        keys.addAll(remoteState.keySet());
        keys.addAll(localState.keySet());

        for (Object k : keys) {
            String key = (String) k;
            FSItem r = (FSItem) remoteMap.get(key);
            FSItem l = (FSItem) localMap.get(key);
            FSItem r0 = (FSItem) remoteState.get(key);
            FSItem l0 = (FSItem) localState.get(key);
            boolean remoteChange = r != null && r0 != null && r.isChanged(r0);
            boolean localChange = l != null && l0 != null && l.isChanged(l0);

            if (r != null && l == null) {
                if (l0 != null && !remoteChange) {
                    // gone from the phone, unchanged on the server
                    addChange(localDeleted, key, new FSSyncItem(l0), FSSyncItem.SYNC_STATE_UNCHANGED, upload && delete, false);
                } else if (l0 != null) {
                    // gone from the phone but edited on the server: keep the server copy
                    addChange(remoteChanged, key, new FSSyncItem(r), FSSyncItem.SYNC_STATE_DOWNLOAD, download, true);
                } else {
                    addChange(remoteNew, key, new FSSyncItem(r), FSSyncItem.SYNC_STATE_DOWNLOAD, download, true);
                }
            } else if (r == null && l != null) {
                if (r0 != null && !localChange) {
                    addChange(remoteDeleted, key, new FSSyncItem(r0), FSSyncItem.SYNC_STATE_UNCHANGED, download && delete, false);
                } else if (r0 != null) {
                    addChange(localChanged, key, new FSSyncItem(l), FSSyncItem.SYNC_STATE_UPLOAD, upload, true);
                } else {
                    addChange(localNew, key, new FSSyncItem(l), FSSyncItem.SYNC_STATE_UPLOAD, upload, true);
                }
            } else if (r != null && l != null && !r.isDirectory()) {
                boolean conflict;
                if (r0 == null || l0 == null) {
                    // new on both sides (no common snapshot): only the size can tell
                    conflict = r.hasSizeChanged(l);
                } else {
                    conflict = remoteChange && localChange;
                }

                if (conflict) {
                    if (type == 1) {
                        addChange(remoteChanged, key, new FSSyncItem(r), FSSyncItem.SYNC_STATE_DOWNLOAD, true, true);
                    } else if (type == 2) {
                        addChange(localChanged, key, new FSSyncItem(l), FSSyncItem.SYNC_STATE_UPLOAD, true, true);
                    } else {
                        // item = server version, parent = phone version
                        FSSyncItem item = new FSSyncItem(r);
                        item.parent = new FSSyncItem(l);
                        addChange(conflicts, key, item, FSSyncItem.SYNC_STATE_NEW, true, false);
                    }
                } else if (remoteChange) {
                    addChange(remoteChanged, key, new FSSyncItem(r), FSSyncItem.SYNC_STATE_DOWNLOAD, download, true);
                } else if (localChange) {
                    addChange(localChanged, key, new FSSyncItem(l), FSSyncItem.SYNC_STATE_UPLOAD, upload, true);
                }
            }
        }

        putChanges("remote_new", remoteNew);
        putChanges("local_new", localNew);
        putChanges("remote_changed", remoteChanged);
        putChanges("local_changed", localChanged);
        putChanges("remote_deleted", remoteDeleted);
        putChanges("local_deleted", localDeleted);
        putChanges("conflicts", conflicts);
    }

    private void addChange(ArrayList list, String key, FSSyncItem item, int syncState, boolean allowed, boolean marked) {
        if (!allowed) {
            held.add(key);
            return;
        }
        item.syncState = syncState;
        item.setDirty(marked);
        itemKeys.put(item, key);
        list.add(item);
    }

    /** Folders first, each group in path order (the keys came sorted). */
    private void putChanges(String category, ArrayList list) {
        if (list.size() > 0) {
            Collections.sort(list, new SyncItemComparator(this));
            changes.put(category, list);
        }
    }

    /**
     * The current state with the held keys put back to their old snapshot entries.
     */
    private void saveState(HashMap remoteNow, HashMap localNow, boolean synced) {
        HashMap newRemote = new HashMap(remoteNow);
        HashMap newLocal = new HashMap(localNow);
        for (Object key : held) {
            restoreEntry(newRemote, remoteState, key);
            restoreEntry(newLocal, localState, key);
        }
        sync.setLastStateRemote(newRemote);
        sync.setLastStateLocal(newLocal);
        if (synced) {
            sync.setLastSync(new Date());
        }
        AppSettings.getInstance().saveSync(sync, true);
    }

    private void restoreEntry(HashMap map, HashMap snapshot, Object key) {
        if (snapshot.containsKey(key)) {
            map.put(key, snapshot.get(key));
        } else {
            map.remove(key);
        }
    }

    /** Drops the entries the list commands add (root, ".."); level 1 keeps files only. */
    private HashMap mapRemoteItems(ArrayList items) {
        HashMap map = new HashMap();
        for (FSItem item : (ArrayList<FSItem>) items) {
            if (item.getDavUri() == null || "".equals(item.getName()) || "..".equals(item.getName())) {
                continue;
            }
            if (sync.getLevel() == 1 && item.isDirectory()) {
                continue;
            }
            String key = getKey(item);
            if (!key.equals(remoteRoot)) {
                map.put(key, item);
            }
        }
        return map;
    }

    /** Level 0 walks the whole tree, level 1 takes the files of the folder; with fingerprints. */
    private HashMap mapLocalItems() {
        ArrayList items;
        if (sync.getLevel() == 1) {
            items = FileUtils.listFileItems(localRoot, true);
        } else {
            items = FileUtils.listAllItems(localRoot, true);
        }
        HashMap map = new HashMap();
        for (FSItem item : (ArrayList<FSItem>) items) {
            map.put(getKey(item), item);
        }
        return map;
    }

    private String getKey(FSItem item) {
        String key = item.getRelativePath(remoteRoot, localRoot);
        if (item.isDirectory()) {
            key = StringUtil.addTrailingSlash(key);
        }
        return key;
    }

    /** Local path a remote item goes to: the existing local copy, or its path under the root. */
    private String getLocalTarget(String key, FSSyncItem item) {
        FSItem local = (FSItem) localMap.get(key);
        if (local != null) {
            return local.getLocalPath();
        }
        String uri = ((FSItem) remoteMap.get(key)).getDavUri();
        String relative = uri.startsWith(remoteRoot) ? uri.substring(remoteRoot.length()) : key.substring(remoteRoot.length());
        return StringUtil.removeTrailingSlash(StringUtil.joinPath(localRoot, relative));
    }

    /** Remote URL a local item goes to: the existing remote copy, or its URL under the root. */
    private String getRemoteTarget(String key, FSSyncItem item) {
        FSItem remote = (FSItem) remoteMap.get(key);
        if (remote != null) {
            return remote.getDavUri();
        }
        String path = ((FSItem) localMap.get(key)).getLocalPath();
        String relative = path.startsWith(localRoot) ? path.substring(localRoot.length()) : key.substring(remoteRoot.length());
        String url = StringUtil.joinPath(remoteRoot, relative);
        if (item.isDirectory()) {
            url = StringUtil.addTrailingSlash(url);
        }
        return url;
    }

    /** PROPFIND of the remote root: the whole tree, or this folder only for level 1. */
    private void listRemote() {
        DavResult result = new DavResult();
        result.setPath(sync.getRemoteUrl());
        if (sync.getLevel() == 1) {
            WebDavClient.getInstance().executeCommand("kDAVDirectoryListCommand", result, context, this);
        } else {
            WebDavClient.getInstance().executeCommand("kDAVDirectoryTreeCommand", result, context, this);
        }
    }

    private String getMessage(Object error) {
        if (error != null && error.toString().length() > 0) {
            return error.toString();
        }
        return context.getString(R.string.msg_unknown_error);
    }

    /** Callback of the listing (EventSink) and of each operation (EventSink or TaskListener). */
    @Override
    public void onSuccess(String id, Object result) {
        if (phase == PHASE_RUN) {
            opResult = RESULT_OK;
            handler.post(new SyncCycleRunnable(this));
        } else if (result == null) {
            onError(id, 0, null);
        } else {
            remoteItems = (ArrayList) result;
            new Thread(new SyncTaskRunnable(this)).start();
        }
    }

    @Override
    public void onError(String id, int code, Object error) {
        if (phase == PHASE_RUN) {
            // Some commands report 2xx through onError; 405 on MKCOL means the folder exists.
            if ((code >= 200 && code < 300) || (code == 405 && "kDAVCreateDirectoryCommand".equals(id))) {
                opResult = RESULT_OK;
            } else {
                opResult = RESULT_FAILED;
                errors += getMessage(error) + "\n";
            }
            handler.post(new SyncCycleRunnable(this));
        } else if (code == 403 || code == 405 || code == 501) {
            // the server refuses the listing the sync needs
            handler.post(new SyncRefreshRunnable(this));
            if (phase == PHASE_SAVE) {
                handler.post(new SyncIdleNotifier(this));
            }
        } else {
            handler.post(new SyncMessageRunnable(this, getMessage(error)));
            if (phase == PHASE_SAVE) {
                handler.post(new SyncIdleNotifier(this));
            }
        }
    }

    /** A redirected listing: the listing itself follows through onSuccess. */
    @Override
    public void warn(String id, Object error) {
    }

    /** Login (401) or client certificate needed for the listing. */
    @Override
    public void error(String id, Object error) {
        String message = context.getString(R.string.title_authentication);
        handler.post(new SyncMessageRunnable(this, message));
        if (phase == PHASE_SAVE) {
            handler.post(new SyncIdleNotifier(this));
        }
    }
}
