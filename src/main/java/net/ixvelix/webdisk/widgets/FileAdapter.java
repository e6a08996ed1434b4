/*
 * Lists FSItem entries as rows showing name, size or date, and an icon, with an optional checkbox,
 * and serves a fast-scroll index. The constructors and rebuildSections build the sections: section
 * 0 "Folders" covers directories, and every change of first letter among files opens a new
 * section. In the selectable layout, checkboxes drive FileCheckListener, which sets the dirty
 * flags that countSelected counts. With thumbnails on, each file row starts a ThumbnailLoader2
 * thread, and its result is posted through handler to a ThumbnailUpdater2. That updater calls
 * scaleDrawable, and the loader calls loadFileIcon.
 */
package net.ixvelix.webdisk.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.models.FSItem;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.views.ItemCheckListener;
import net.ixvelix.webdisk.views.ThumbnailImageView;

public class FileAdapter extends ArrayAdapter implements SectionIndexer {
	
	/**
	 * Also read by loader threads; changing it affects rows bound afterwards.
	 */
	boolean thumbnailsEnabled = false;
	/**
	 * Bound to the thread that constructs the adapter; thumbnail results are posted to it and
	 * applied there.
	 */
	Handler handler = new Handler();
	/**
	 * Default row date format, replaced when a constructor receives a pattern string.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US);
	/**
	 * Maps a directory name to a label shown in its place; the real name then moves to the second
	 * line.
	 */
	private HashMap displayNames = null;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPosition = -1;
		
	Context context;  
	private int layoutResource;
	private LayoutInflater inflater;
	/**
	 * The index in sectionLabels is the section number, sectionPositions gives a section's first
	 * adapter position, and positionSections gives each position's section.
	 */
	private ArrayList sectionLabels;
	private ArrayList sectionPositions;
	private ArrayList positionSections;
	public ItemCheckListener listener;
	
    /**
     * Example: [dir "a", "apple", "Avocado", "b.txt"] yields labels [Folders, A, B],
     * sectionPositions [0, 1, 3] and positionSections [0, 1, 1, 2]. A section opens whenever a
     * file's first letter differs from the previous file's, so unsorted names can produce repeated
     * letters. "Folders" always starts at 0 even with no directories.
     */
    public FileAdapter(Context context, int layoutResource, List data, String dateFormatString) {
        super(context, layoutResource, data);
        this.context = context;
        this.layoutResource = layoutResource;
        inflater = LayoutInflater.from(context);
        sectionLabels = new ArrayList();
        sectionLabels.add("Folders");
        sectionPositions = new ArrayList();
        sectionPositions.add(Integer.valueOf(0));
        positionSections = new ArrayList();
        if (data != null) {
	        int size = data.size();
	        String letter = "";
	        for (int i=0; i < size; i++) {
	        	FSItem item = (FSItem) data.get(i);
	        	if (item.isDirectory() == false) {
	        		String firstLetter = item.getName().substring(0, 1).toUpperCase();
	        		if (!letter.equals(firstLetter)) {
	        			letter = firstLetter;
	        			sectionLabels.add(letter);
	        			sectionPositions.add(Integer.valueOf(i));
	        		}
	        		positionSections.add(Integer.valueOf(sectionLabels.size()-1));
	        	} else {
	        		positionSections.add(Integer.valueOf(0));
	        	}
	        }
        }
        if (dateFormatString != null) {
        	dateFormat = new SimpleDateFormat(dateFormatString, Locale.US);
        }
    }
    
    /**
     * Same as the four-argument constructor, plus names to display for mapped directories.
     */
    public FileAdapter(Context context, int layoutResource, List data, String dateFormatString, HashMap displayNames) {
    	this(context, layoutResource, data, dateFormatString);
    	this.displayNames = displayNames;
    }
    
    
    /**
     * Copies the items into the adapter's own list with addAll, sets thumbnails from the flag and
     * keeps the default date format.
     */
    public FileAdapter (Context context, int layoutResource, List data, boolean thumbnails) {
    	super(context, layoutResource);
    
    	this.thumbnailsEnabled = thumbnails;
    	this.addAll(data);
    	this.context = context;
        this.layoutResource = layoutResource;
        inflater = LayoutInflater.from(context);
        sectionLabels = new ArrayList();
        sectionLabels.add("Folders");
        sectionPositions = new ArrayList();
        sectionPositions.add(Integer.valueOf(0));
        positionSections = new ArrayList();
        if (data != null) {
	        int size = data.size();
	        String letter = "";
	        for (int i=0; i < size; i++) {
	        	FSItem item = (FSItem) data.get(i);
	        	if (item.isDirectory() == false) {
	        		String firstLetter = item.getName().substring(0, 1).toUpperCase();
	        		if (!letter.equals(firstLetter)) {
	        			letter = firstLetter;
	        			sectionLabels.add(letter);
	        			sectionPositions.add(Integer.valueOf(i));
	        		}
	        		positionSections.add(Integer.valueOf(sectionLabels.size()-1));
	        	} else {
	        		positionSections.add(Integer.valueOf(0));
	        	}
	        }
        }
    }
    
    /**
     * Drawables under 42 px on both sides come back unchanged. Otherwise, when the target is
     * narrower than a positive-sized source, or shorter than it, both axes are scaled by the
     * smaller ratio. Example: 200x100 into 64x64 gives ratios 0.32 and 0.64, so the result is
     * 64x32. This path requires a BitmapDrawable.
     */
    final Drawable scaleDrawable(Drawable drawable, int newWidth, int newHeight) {
    	int width = drawable.getIntrinsicWidth();
    	int height = drawable.getIntrinsicHeight();
    	if (width < 42 && height < 42) {
    		// don't scale tiny icons
    		return drawable;
    	}
    	if (width > 0  && height > 0 && newWidth < width || newHeight < height) {    	
	    	float scaleWidth = ((float) newWidth) / width;
	    	float scaleHeight = ((float) newHeight) / height;
	    	// use the smaller factor for both axes so the image fits
	    	float newScale = Math.min(scaleWidth, scaleHeight);
	    	
			// create a matrix for the manipulation
			Matrix m = new Matrix();
			// resize the bitmap
			m.postScale(newScale, newScale);
			Bitmap cache = ((BitmapDrawable) drawable).getBitmap();
			// The matrix passed here performs the actual resize.
			Bitmap bmpOriginal = Bitmap.createBitmap(cache, 0, 0, width, height, m, true);
			Canvas newCanvas = new Canvas(bmpOriginal);
			newCanvas.drawBitmap(bmpOriginal, 0, 0, null);
			Drawable newDrawable = new BitmapDrawable(bmpOriginal);

			return newDrawable;	    	
    	} else {
    		return drawable;
    	}
    }
	
	public int getSelectedPosition() {
		return this.selectedPosition;
	}
	
	/**
	 * Finds the MIME type from the lower-cased extension and queries activities that can view it.
	 * It takes the icon of the last match, or of the one before it when the last match is this
	 * app's own package. It returns null for unknown types, for no matches, or when this app is
	 * the only match.
	 */
	Drawable loadFileIcon (String path) {
		Drawable icon = null;
		
		// use the built-in API mime type lookups
		String ext = StringUtil.getExtension(path);
		final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		
		if (mimeType != null && mimeType.length() != 0) {
			PackageManager pm = context.getPackageManager();
			String fileName = StringUtil.getBaseName(path);
			Uri uri = Uri.fromFile(new File(fileName));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			List<ResolveInfo> list = pm.queryIntentActivities (intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (list != null && list.size() > 0) {
				int offset = list.size() - 1;
	    		if (list.get(offset).activityInfo.packageName.compareTo("net.ixvelix.webdisk") == 0) {
	    			if (list.size() <= 1) {
	    				// no suitable viewer was found
	    				return null;
	    			}
	    			offset = list.size() - 2;
	    		}
				icon = list.get(offset).loadIcon(pm);
			}
		}
		
		return icon;
	}
	
	/**
	 * Recomputes the three section lists from the adapter's current items by the same rules as the
	 * constructors; call it after the contents change so the fast-scroll index matches.
	 */
	public void rebuildSections() {
		this.sectionLabels = new ArrayList();
        this.sectionLabels.add("Folders");
        this.sectionPositions = new ArrayList();
        this.sectionPositions.add(Integer.valueOf(0));
        this.positionSections = new ArrayList();
        int size = this.getCount();
        if (size > 0) {
        	String letter = "";
	        for (int i=0; i < size; i++) {
	        	FSItem item = (FSItem) this.getItem(i);
	        	if (item.isDirectory() == false) {
	        		String firstLetter = item.getName().substring(0, 1).toUpperCase();
	        		if (!letter.equals(firstLetter)) {
	        			letter = firstLetter;
	        			this.sectionLabels.add(letter);
	        			this.sectionPositions.add(Integer.valueOf(i));
	        		}
	        		this.positionSections.add(Integer.valueOf(this.sectionLabels.size()-1));
	        	} else {
	        		this.positionSections.add(Integer.valueOf(0));
	        	}
	        }
        }		
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public void setThumbnailsEnabled(boolean b) {
		this.thumbnailsEnabled = b;
	}
	
	/**
	 * Counts items whose dirty flag is set, which is the flag FileCheckListener writes from
	 * checkbox changes.
	 */
	public int countSelected() {
		int count = this.getCount();
		int selected = 0;
		for (int i=0; i < count; i++) {
			FSItem file = (FSItem) getItem(i);
			if (file.isDirty()) {
				selected++;
			}
		}
		return selected;
	}
	
    public long getItemId (int position) {
    	return position;
    }
    
    /**
     * Directory entries, with file type "NSFileTypeDirectory", are type 0 and all others are type
     * 1. This matches getViewTypeCount's 2, so recycled rows come from the same kind.
     */
    public int getItemViewType(int position) {
    	FSItem KEntry = (FSItem) getItem(position);
  			return KEntry.getFileType().equals("NSFileTypeDirectory") ? 0 : 1;
	}
    
    /**
     * An out-of-range section falls back to position 0 through the caught exception.
     */
    public int getPositionForSection(int section) {
    	int pos = 0;
    	try {
    		pos = ((Integer) sectionPositions.get(section)).intValue();
    	} catch (Exception x) {}
    	return pos;
    }
    
    /**
     * An out-of-range position falls back to section 0, "Folders".
     */
    public int getSectionForPosition(int position) {
    	int section = 0;
    	try {
	    	section = ((Integer) positionSections.get(position)).intValue();
    	} catch (Exception x) {}
    	return section;
    }
    
    public Object[] getSections() {
    	return sectionLabels.toArray();
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	FSItem KEntry = (FSItem) getItem(position);
		View row = convertView;
		FileViewHolder holder = null; 
		
		if (row == null) {
    		holder = new FileViewHolder();
    		row = inflater.inflate(layoutResource, parent, false);
    		
			holder.sizeView = (TextView) row.findViewById(R.id.remote_filesize);
			holder.dateView = (TextView) row.findViewById(R.id.remote_moddate);
			// A new row finds its checkbox and attaches the listener once; file rows refresh the
			// checkbox's tag and state again below on every bind.
			if (layoutResource == R.layout.file_row_selectable) {
				holder.checkBox = (CheckBox) row.findViewById(R.id.file_selected);
				holder.checkBox.setTag(Integer.valueOf(position));
				holder.checkBox.setChecked(KEntry.isDirty());
				holder.checkBox.setOnCheckedChangeListener(new FileCheckListener(this));
			}
			holder.iconView = (ThumbnailImageView) row.findViewById(R.id.remote_icon);
			holder.nameView = (TextView) row.findViewById(R.id.remote_filename);
			
			row.setTag(holder);
		} else {
			holder = (FileViewHolder) row.getTag();
		}
		
		holder.nameView.setText(KEntry.getName());
		
		if (KEntry.getFileType().equals("NSFileTypeDirectory")) {
			holder.iconView.setImageResource(R.drawable.folder);
			// A mapped directory shows its display name as the title and its real name in smaller
			// text on the second line.
			if (displayNames != null && displayNames.containsKey(KEntry.getName())) {
				holder.nameView.setText((CharSequence) displayNames.get(KEntry.getName()));
				holder.dateView.setText(KEntry.getName());
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			} else {
				holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				if (holder.dateView != null) {
					Date date = KEntry.getModifiedDate();
					if (date != null) {
						holder.dateView.setText(dateFormat.format(date));
					} else {
						holder.dateView.setText("");
					}
				}
				// The ".." parent entry shows no date.
				if (KEntry.getName().compareTo("..") == 0) {
					if (holder.dateView != null) {
						holder.dateView.setText("");
					}
				}
			}
			// Directories never show a checkbox, even in the selectable layout.
			if (holder.checkBox != null) {
				holder.checkBox.setVisibility(View.GONE);
			}
		} else {
			if (holder.checkBox != null) {
				holder.checkBox.setVisibility(View.VISIBLE);
			}
			StringUtil.formatSize(KEntry.getSize());
			if (holder.sizeView != null) {
				holder.sizeView.setText(StringUtil.formatSize(KEntry.getSize()));
			}
			if (holder.dateView != null) {
				Date date = KEntry.getModifiedDate();
				if (date != null) {
					holder.dateView.setText(dateFormat.format(date));
				} else {
					holder.dateView.setText("");
				}
			}
			
			if (KEntry.isUnauthorized()) {
				holder.iconView.setImageResource(R.drawable.filelocked);
			} else {				
				holder.iconView.setImageResource(R.drawable.file);
				// The placeholder icon's intrinsic size becomes the thumbnail target size.
				int width = holder.iconView.getDrawable().getIntrinsicWidth();
				int height = holder.iconView.getDrawable().getIntrinsicHeight();
				// Without thumbnails, a static icon resource is chosen from the file name.
				if (!this.thumbnailsEnabled) {
					String path = KEntry.getName();
					int id = FileUtils.getIconResource(path);
					holder.iconView.setImageResource(id);
				} else {
					// Each bind starts a new thread. The loader tags the icon view with itself, so
					// for a recycled row only the latest loader's result is applied.
					Thread thread = new Thread(new ThumbnailLoader2(this, KEntry, width, height, holder));
					thread.start();
				}
			}
			
			if (layoutResource == R.layout.file_row_selectable) {
				// The tag must be updated before setChecked: if the state changes, the listener
				// fires and reads the tag to find which item to mark.
				holder.checkBox.setTag(Integer.valueOf(position));
				holder.checkBox.setChecked(KEntry.isDirty());
			}
			// Only file rows take the highlight; other file rows get the theme's
			// selectableItemBackground, read on each bind.
			if (this.selectedPosition > -1 && position == this.selectedPosition) {
				row.setBackgroundResource(R.color.selectedCellColor);
			} else {
				int[] attrs = new int [] { android.R.attr.selectableItemBackground };
				TypedArray ta = this.context.obtainStyledAttributes(attrs);
				row.setBackgroundDrawable(ta.getDrawable(0));
				ta.recycle();
			}
		}
		return row;
    }

    public int getViewTypeCount() {
    	return 2;
    }
}
