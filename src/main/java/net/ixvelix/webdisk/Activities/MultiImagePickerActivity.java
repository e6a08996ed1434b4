/*
 * Lets the user pick images from the device's MediaStore and returns their file paths. A
 * ViewFlipper holds two pages: page 0 lists albums (buckets) built by loadAlbums on every resume,
 * and page 1 shows a grid of one album's images loaded by loadAlbum. Image paths and ids are
 * filled into the imagePaths and imageIds fields before a new MultiImageAdapter is set on the
 * grid, and choices gather in selectedPaths across albums. returnSelection sends the chosen paths
 * back in the "fileList" extra and finishes.
 */
package net.ixvelix.webdisk.Activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.WebDAVNavApp;

public class MultiImagePickerActivity extends Activity {
	/**
	 * Used as a set: each selected path maps to itself. It lasts for the whole activity, so
	 * selections survive moving between albums.
	 */
	HashMap selectedPaths = null;

	private MultiImageAdapter imageAdapter;
	/**
	 * Filled in cursor order together with imageIds, so index i of both refers to the same image;
	 * imageCount holds their length.
	 */
	ArrayList imagePaths;
	int[] imageIds;
	int imageCount;
	private GridView imageGrid = null;
	ListView albumList = null;

	ViewFlipper viewFlipper = null;

	private int currentBucketId = 0;

	final void loadAlbum(int bucketId) {
		String[] projection;
		int mediaIdColumnIndex;
		int mediaId;
		String mediaIdColumnName;
		String dataColumnName;
		int dataColumnIndex;

		// Bucket id 0 is the "All Albums" entry added in loadAlbums, so it loads every image
		// instead of filtering.
		if (bucketId == 0) {
			loadAllImages();
		} else {
			mediaIdColumnName = MediaStore.Images.ImageColumns._ID;
			dataColumnName = MediaStore.Images.ImageColumns.DATA;
			projection = new String[] { dataColumnName, mediaIdColumnName };
			String bid = String.valueOf(bucketId);
			// Only images in the given bucket are returned, ordered by their media id.
			Cursor photoCursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id = ?", new String[] { bid },
					mediaIdColumnName);

			mediaIdColumnIndex = photoCursor.getColumnIndex(mediaIdColumnName);

			imagePaths = new ArrayList();
			imageCount = photoCursor.getCount();
			imageIds = new int[imageCount];
			for (int i = 0; i < imageCount; i++) {
				photoCursor.moveToPosition(i);
				mediaId = photoCursor.getInt(mediaIdColumnIndex);
				dataColumnIndex = photoCursor.getColumnIndex(dataColumnName);
				imageIds[i] = mediaId;
				// Formatting with %s turns a null path into the string "null" rather than storing
				// null.
				imagePaths.add(String.format("%s", photoCursor.getString(dataColumnIndex)));
			}

			photoCursor.close();

			// The adapter is created only after the arrays are refilled, replacing the previous
			// album's grid.
			imageAdapter = new MultiImageAdapter(this);

			imageGrid.setAdapter(imageAdapter);

		}

		// Both branches end on page 1, the image grid.
		viewFlipper.setDisplayedChild(1);
	}

	private void loadAllImages() {
		int mediaId;

		int mediaIdColumnIndex;
		String mediaIdColumnName;
		String dataColumnName;
		int dataColumnIndex;
		String[] projection;

		mediaIdColumnName = MediaStore.Images.ImageColumns._ID;
		dataColumnName = MediaStore.Images.ImageColumns.DATA;
		projection = new String[] { dataColumnName, mediaIdColumnName };
		// Same query as loadAlbum but with no selection, so every external image is listed.
		Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, mediaIdColumnName);

		mediaIdColumnIndex = photoCursor.getColumnIndex(mediaIdColumnName);

		imagePaths = new ArrayList();
		imageCount = photoCursor.getCount();
		imageIds = new int[imageCount];

		for (int i = 0; i < imageCount; i++) {
			photoCursor.moveToPosition(i);
			mediaId = photoCursor.getInt(mediaIdColumnIndex);
			dataColumnIndex = photoCursor.getColumnIndex(dataColumnName);
			imageIds[i] = mediaId;
			imagePaths.add(String.format("%s", photoCursor.getString(dataColumnIndex)));
		}

		photoCursor.close();

		imageAdapter = new MultiImageAdapter(this);

		imageGrid.setAdapter(imageAdapter);
	}

	private void loadAlbums() {
		ImageItem item;
		String albumName;

		String bucketColumn;
		String bucketIdColumn;
		String mediaIdColumnName;

		int bucketNameColumnIndex;
		int bucketIdColumnIndex;
		String[] projection;
		int i;
		int bucketId;
		mediaIdColumnName = MediaStore.Images.ImageColumns._ID;
		bucketColumn = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;
		bucketIdColumn = MediaStore.Images.ImageColumns.BUCKET_ID;
		projection = new String[] { bucketColumn, bucketIdColumn, mediaIdColumnName };
		Cursor photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, mediaIdColumnName);

		int count = photoCursor.getCount();

		// Keys are bucket ids and values their display names; only the first row seen for each
		// bucket sets its name.
		HashMap lbuckets = new HashMap();

		bucketNameColumnIndex = photoCursor.getColumnIndex(bucketColumn);
		bucketIdColumnIndex = photoCursor.getColumnIndex(bucketIdColumn);

		for (i = 0; i < count; i++) {
			photoCursor.moveToPosition(i);
			bucketId = photoCursor.getInt(bucketIdColumnIndex);
			if (lbuckets.containsKey(bucketId)) {
				continue;
			} else {
				albumName = photoCursor.getString(bucketNameColumnIndex);
				lbuckets.put(bucketId, albumName);
			}
		}

		photoCursor.close();

		ArrayList albumIndexList = new ArrayList();

		// The synthetic first entry uses id 0, which loadAlbum maps to loadAllImages.
		item = new ImageItem(this, 0, "All Albums");
		albumIndexList.add(item);

		// Albums after the first entry follow HashMap iteration order, which is unspecified, not
		// alphabetical or by id.
		Set set = lbuckets.keySet();

		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			i = ((Integer) iterator.next()).intValue();
			albumName = (String) lbuckets.get(i);

			item = new ImageItem(this, i, albumName);
			albumIndexList.add(item);
		}

		// ArrayAdapter shows each ImageItem through its toString.
		albumList.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, albumIndexList));

		// Albums are always shown on page 0, so each resume returns to the album list.
		viewFlipper.setDisplayedChild(0);
	}

	public void returnSelection() {
		ArrayList fileList = new ArrayList();
		// The values of the map become the result list.
		Set pathSet = selectedPaths.keySet();

		for (Iterator localIterator = pathSet.iterator(); localIterator.hasNext();) {
			String path = (String) localIterator.next();
			fileList.add(selectedPaths.get(path));
		}

		Intent intent = new Intent();
		intent.putStringArrayListExtra("fileList", fileList);
		// -1 is Activity.RESULT_OK.
		setResult(-1, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// On the grid page, back returns to the album list instead of leaving; selections are
		// kept.
		if (viewFlipper.getDisplayedChild() == 0) {
			super.onBackPressed();
		} else {
			imagePaths = new ArrayList();
			viewFlipper.setDisplayedChild(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_picker);

		selectedPaths = new HashMap();

		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		imageGrid = (GridView) this.findViewById(R.id.imageGrid);
		albumList = (ListView) this.findViewById(R.id.listView);

		Button doneButton = (Button) this.findViewById(R.id.button_selectDone);
		doneButton.setOnClickListener(new PickerDoneClickListener(this));

		albumList.setOnItemClickListener(new PickerItemClickListener(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		ArrayList paths;
		String imgPath;

		switch (item.getItemId()) {
		case R.id.mnuSelectAll:
			// Select all adds every path of the album currently in the grid, skipping paths
			// already selected.
			if (imageGrid.getAdapter() != null) {
				paths = imagePaths;
				for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
					imgPath = (String) iterator.next();
					if (!selectedPaths.containsKey(imgPath)) {
						selectedPaths.put(imgPath, imgPath);
					}
				}
				((MultiImageAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
			}
			handled = true;
			break;
		// Deselect removes only the current album's paths; selections made in other albums remain.
		case R.id.localMultiDeselect:
			if (imageGrid.getAdapter() != null) {
				paths = imagePaths;
				for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
					imgPath = (String) iterator.next();
					if (selectedPaths.containsKey(imgPath)) {
						selectedPaths.remove(imgPath);
					}
				}
				imageGrid.requestLayout();
				((MultiImageAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
			}
			handled = true;
			break;
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		WebDAVNavApp.onActivityPaused();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time and filled only on the grid page, so the album list shows
		// no options.
		menu.clear();

		if (viewFlipper.getDisplayedChild() == 1) {
			MenuInflater inflater = this.getMenuInflater();
			inflater.inflate(R.menu.multiimage_options, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		WebDAVNavApp.onActivityResumed(this);
		// Albums are re-queried on every resume, which also flips the view back to page 0.
		loadAlbums();
	}
}
