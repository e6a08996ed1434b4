/*
 * Backs a file list view in which each row shows one item's name, date, size and icon, plus its
 * counterpart's date and size when the item has a parent. getView caches row views in a
 * FileRowHolder. For files with thumbnails enabled, it starts a ThumbnailLoader thread whose
 * result comes back through handler as a ThumbnailUpdater, which relies on getFileIcon and
 * scaleDrawable. Checkbox taps go through SelectionClickListener, which writes the dirty flag that
 * getSelectedCount counts. A first-letter section index built in the constructor serves the
 * SectionIndexer methods for fast scrolling.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.models.FSSyncItem;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.ThumbnailImageView;

/**
 * File list adapter
 */
public class FileListAdapter extends ArrayAdapter implements SectionIndexer {
    Context context;
    int layoutResource;
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
    /**
     * Read by getView and, from worker threads, by ThumbnailLoader; when false, files get a static
     * icon chosen by name and no loader thread is started.
     */
    boolean thumbnailsEnabled = false;
    /**
     * Created with the adapter, so posted ThumbnailUpdaters run on the thread that built the
     * adapter rather than on the loader threads.
     */
    Handler handler = new Handler();
    String pathPrefix;

    private LayoutInflater inflater;
    /**
     * Set true when getView starts filling a row and false at the end of the file branch;
     * setBinding also writes it.
     */
    private boolean binding = false;
    /**
     * Maps an upper-cased first letter to the position of the first item starting with it; built
     * once in the constructor from the list passed in.
     */
    HashMap sectionIndex;
    /**
     * Keys of sectionIndex in sorted order; stays null when the constructor receives a null list.
     */
    String[] sectionLabels;

    public SyncCheckListener selectionListener;

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public int getPositionForSection(int section) {
        try {
            // Looks up the first position for the label at this section index; a bad index, a null
            // label array or a missing key all end in the catch and give 0.
            return (Integer) sectionIndex.get(sectionLabels[section]);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        FSItem item = (FSItem) getItem(position);
        // Directories get view type 0 and everything else 1, so the list only hands a recycled row
        // to a row of the same kind.
        return item.getFileType().equals("NSFileTypeDirectory") ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setBinding(boolean value) {
        binding = value;
    }

    public void setThumbnailsEnabled(boolean value) {
        thumbnailsEnabled = value;
    }

    public FileListAdapter(Context context, int resource, List objects, String datePattern) {
        super(context, resource, objects);

        this.context = context;
        layoutResource = resource;
        inflater = LayoutInflater.from(context);

        // For each distinct upper-cased first letter, keeps the first position that has it, then
        // sorts the letters for getSections. Example: names apple, Banana, avocado give A→0 and
        // B→1, so sections are [A, B] and section 1 maps to position 1. Labels sort as strings, so
        // characters other than letters order by character code.
        sectionIndex = new HashMap();
        if (objects != null) {
            int size = objects.size();
            for (int i = 0; i < size; i++) {
                FSItem o = (FSItem) objects.get(i);
                String label = o.getName().substring(0, 1).toUpperCase();
                if (!sectionIndex.containsKey(label)) {
                    sectionIndex.put(label, i);
                }
            }
            Set<String> keySet = sectionIndex.keySet();
            ArrayList keyList = new ArrayList(keySet);
            Collections.sort(keyList);
            sectionLabels = new String[keyList.size()];
            keyList.toArray(sectionLabels);
        }

        if (datePattern != null)
            dateFormat = new SimpleDateFormat(datePattern, Locale.US);
    }

    /**
     * Shrinks a bitmap drawable toward width by height by the smaller of the two factors, keeping
     * its proportions; a drawable under 42 pixels on both sides comes back unchanged. Example: an
     * 84 by 42 icon fitted to 42 by 42 gives factors 0.5 and 1.0, so 0.5 applies and the result is
     * 42 by 21. Once scaling applies, orig must be a BitmapDrawable because its bitmap is taken by
     * cast.
     */
    final Drawable scaleDrawable(Drawable orig, int width, int height) {
        Drawable result = orig;
        int origWidth = orig.getIntrinsicWidth();
        int origHeight = orig.getIntrinsicHeight();

        if (origWidth >= 42 || origHeight >= 42) {
            if ((origWidth > 0 && origHeight > 0 && width < origWidth) || height < origHeight) {
                float widthFactor = ((float) width / (float) origWidth);
                float heightFactor = ((float) height / (float) origHeight);

                float scaleFactor = Math.min(widthFactor, heightFactor);

                Matrix matrix = new Matrix();
                matrix.postScale(scaleFactor, scaleFactor);
                Bitmap origBitmap = ((BitmapDrawable) result).getBitmap();
                Bitmap scaledBitmap = Bitmap.createBitmap(origBitmap, 0, 0,
                        origWidth, origHeight, matrix, true);
                Canvas canvas = new Canvas(scaledBitmap);
                canvas.drawBitmap(scaledBitmap, 0, 0, null);
                result = new BitmapDrawable(scaledBitmap);
            }
        }
        return result;
    }

    /**
     * Counts items whose dirty flag is set, which SelectionClickListener sets from the row
     * checkboxes; every item is visited on each call.
     */
    public int getSelectedCount() {
        int count = getCount();
        int selected = 0;
        for (int i = 0; i < count; i++) {
            FSItem item = (FSItem) getItem(i);
            if (item.isDirty())
                selected++;
        }
        return selected;
    }

    /**
     * Returns the icon of an activity that can view this file's MIME type. Returns null if the
     * extension has no type or no activity matches. The last match is used; if that match is
     * net.ixvelix.webdisk itself, the one before it is used instead, and null comes back when it is
     * the only match.
     */
    Drawable getFileIcon(String path) {
        Drawable icon = null;
        // Lower-cased because MimeTypeMap's table is keyed by lower-case extensions, so a name
        // ending in JPG still resolves.
        String extension = net.ixvelix.webdisk.utils.StringUtil.getExtension(path).toLowerCase();
        MimeTypeMap mimeMap = MimeTypeMap.getSingleton();
        String mimeType = mimeMap.getMimeTypeFromExtension(extension);

        if (mimeType != null && mimeType.length() != 0) {
            PackageManager manager = context.getPackageManager();
            String filename = net.ixvelix.webdisk.utils.StringUtil.getBaseName(path);
            // Only the base name goes into the URI; the intent serves just to ask PackageManager
            // which activities view this MIME type.
            Uri targetUri = Uri.fromFile(new File(filename));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(targetUri, mimeType);
            // MATCH_DEFAULT_ONLY keeps only activities that accept the intent without an explicit
            // component, the ones a chooser would offer.
            List matches = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (matches != null && matches.size() > 0) {
                int pos = matches.size() - 1;
                ResolveInfo info = (ResolveInfo) matches.get(pos);
                String packageName = info.activityInfo.packageName;
                if (packageName.compareTo("net.ixvelix.webdisk") == 0) {
                    if (matches.size() > 1) {
                        // If the last one in the list is net.ixvelix.webdisk, then ignore it.
                        pos--;
                        info = (ResolveInfo) matches.get(pos);
                    } else {
                        // Nothing to do
                        return null;
                    }
                }
                icon = info.loadIcon(manager);
            }
        }
        return icon;
    }

    /**
     * Fills one row from the item at position. A new row has its views cached in a FileRowHolder
     * stored as the view tag; a recycled row reuses them, so every field shown must be set again
     * here for each item. Directories get the folder icon; files get size, sync colors and either
     * a type icon or a background thumbnail load.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileRowHolder holder = null;
        FSSyncItem fileInfo = (FSSyncItem) getItem(position);

        binding = true;

        // First, recycle or inflate
        if (convertView == null) {
            holder = new FileRowHolder();
            convertView = inflater.inflate(layoutResource, null);
            holder.sizeText = (TextView) convertView.findViewById(R.id.remote_filesize);
            holder.altSizeText = (TextView) convertView.findViewById(R.id.remote_filesize2);
            holder.dateText = (TextView) convertView.findViewById(R.id.remote_moddate);
            holder.altDateText = (TextView) convertView.findViewById(R.id.remote_moddate2);
            holder.syncImage = (ImageView) convertView.findViewById(R.id.syncImage);
            // Only the selectable layout has a checkbox. Its listener is attached once at inflate
            // time and reads the position from the tag, which is why the tag and checked state are
            // refreshed again further down on every bind.
            if (layoutResource == R.layout.sync_row_selectable) {
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.file_selected);
                holder.selectBox.setTag(position);
                holder.selectBox.setChecked(fileInfo.isDirty());
                holder.selectBox.setOnClickListener(new SelectionClickListener(this));
            }
            holder.icon = (ThumbnailImageView) convertView.findViewById(R.id.remote_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.remote_filename);
            convertView.setTag(holder);
        } else {
            holder = (FileRowHolder) convertView.getTag();
        }

        holder.fileName.setText(fileInfo.getName());
        if (fileInfo.getFileType().equals("NSFileTypeDirectory")) {
            holder.icon.setImageResource(R.drawable.folder);
            holder.selectBox.setTag(position);
            holder.selectBox.setChecked(fileInfo.isDirty());
            if (holder.dateText != null) {
                Date date = fileInfo.getModifiedDate();
                if (date != null)
                    holder.dateText.setText(dateFormat.format(date));
                else
                    holder.dateText.setText("");
            }

            // Items with a counterpart (parent) show its modified date and formatted size
            // in the alternate fields and hide the checkbox. Each branch sets every
            // visibility because a recycled row may keep the other branch's state.
            if (fileInfo.parent != null) {
                holder.altDateText.setText(fileInfo.parent.getModifiedDateString());
                holder.altSizeText.setText(StringUtil.formatSize(fileInfo.parent.getSize()));
                holder.selectBox.setVisibility(View.GONE);
                holder.syncImage.setVisibility(View.VISIBLE);
                holder.altSizeText.setVisibility(View.VISIBLE);
                holder.altDateText.setVisibility(View.VISIBLE);
            } else {
                holder.sizeText.setVisibility(View.GONE);
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.syncImage.setVisibility(View.GONE);
                holder.altSizeText.setVisibility(View.GONE);
                holder.altDateText.setVisibility(View.GONE);
            }
        } else {
            StringUtil.formatSize(fileInfo.getSize());
            if (holder.sizeText != null) {
                holder.sizeText.setText(StringUtil.formatSize(fileInfo.getSize()));
            }
            if (holder.dateText != null) {
                Date date = fileInfo.getModifiedDate();
                if (date != null)
                    holder.dateText.setText(dateFormat.format(date));
                else
                    holder.dateText.setText("");
            }

            // With a counterpart present, isChecked and isUnchecked decide which side is red and
            // which device image shows: checked reddens this item's date and size with
            // device_server, unchecked reddens the counterpart's with device_phone, and otherwise
            // all four use the secondary text color with device_unknown.
            if (fileInfo.parent != null) {
                holder.altDateText.setText(fileInfo.parent.getModifiedDateString());
                holder.altSizeText.setText(StringUtil.formatSize(fileInfo.parent.getSize()));
                holder.selectBox.setVisibility(View.GONE);
                holder.syncImage.setVisibility(View.VISIBLE);
                holder.altSizeText.setVisibility(View.VISIBLE);
                holder.altDateText.setVisibility(View.VISIBLE);

                if (fileInfo.isChecked()) {
                    holder.dateText.setTextColor(Color.RED);
                    holder.sizeText.setTextColor(Color.RED);
                    holder.altDateText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.altSizeText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.syncImage.setImageResource(R.drawable.device_server);
                } else if (fileInfo.isUnchecked()) {
                    holder.dateText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.sizeText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.altDateText.setTextColor(Color.RED);
                    holder.altSizeText.setTextColor(Color.RED);
                    holder.syncImage.setImageResource(R.drawable.device_phone);
                } else {
                    holder.dateText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.sizeText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.altDateText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.altSizeText.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
                    holder.syncImage.setImageResource(R.drawable.device_unknown);
                }
            } else {
                // Same visibility reset as the directory case, except that sizeText stays visible
                // for files.
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.selectBox.setVisibility(View.VISIBLE);
                holder.syncImage.setVisibility(View.GONE);
                holder.altSizeText.setVisibility(View.GONE);
                holder.altDateText.setVisibility(View.GONE);
            }

            if (fileInfo.isUnauthorized()) {
                holder.icon.setImageResource(R.drawable.filelocked);
            } else {
                holder.icon.setImageResource(R.drawable.file);
                // The placeholder icon's intrinsic size is read before any swap and becomes the
                // target size for the thumbnail or the scaled app icon.
                int origWidth = holder.icon.getDrawable().getIntrinsicWidth();
                int origHeight = holder.icon.getDrawable().getIntrinsicHeight();
                if (!thumbnailsEnabled) {
                    int iconRes = FileUtils.getIconResource(fileInfo.getName());
                    holder.icon.setImageResource(iconRes);
                } else {
                    // Each bound file row starts its own thread. The loader tags holder.icon with
                    // itself, so if this row is rebound before the thread ends, ThumbnailUpdater
                    // sees another tag and drops the stale result.
                    Runnable loader = new ThumbnailLoader(this, fileInfo, origWidth, origHeight, holder);
                    Thread thread = new Thread(loader);
                    thread.start();
                }
            }

            // Refreshes the position that the shared checkbox listener reads, and sets the checked
            // state from the dirty flag.
            holder.selectBox.setTag(position);
            holder.selectBox.setChecked(fileInfo.isDirty());
            binding = false;
        }
        return convertView;
    }

}
