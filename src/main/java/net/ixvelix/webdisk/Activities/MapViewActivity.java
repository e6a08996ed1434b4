/*
 * Displays geographic shapes from a data file on a Google map. onCreate reads a "url" extra.
 * onStart loads it directly when it does not start with "http", and otherwise downloads it through
 * the shared WebDavClient into a temp file whose local path comes back through onSuccess. loadKml
 * parses the file and adds markers, polylines and polygons, each of which extends one shared
 * LatLngBounds builder, and fitBounds frames the camera from that builder. The fitPending flag
 * links the two, so a fit requested before any shape exists is replayed once shapes are added.
 */
package net.ixvelix.webdisk.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.client.DavResult;
import net.ixvelix.webdisk.client.WebDavClient;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.utils.StringUtil;
import net.ixvelix.webdisk.utils.b.GeoFile;
import net.ixvelix.webdisk.utils.b.GeoLine;
import net.ixvelix.webdisk.utils.b.GeoPoint;
import net.ixvelix.webdisk.utils.b.GeoPolygon;
import net.ixvelix.webdisk.utils.b.GeoStyle;

public class MapViewActivity extends FragmentActivity implements EventSink {

	private GoogleMap map = null;
	private GeoFile kmlDocument = null;
	private String url = null;
	/**
	 * Stays null until the first shape is added; fitBounds treats null as "nothing to frame yet"
	 * instead of calling build().
	 */
	private LatLngBounds.Builder boundsBuilder = null;
	private WebDavClient commandRunner = WebDavClient.getInstance();
	private DavResult downloadRequest = new DavResult();
	private ProgressDialog progressDialog = null;
	/**
	 * Set by fitBounds when it runs before any shape exists, so loadKml repeats the fit after
	 * adding shapes.
	 */
	private boolean fitPending = false;

	private void addMarker(GoogleMap map, GeoPoint pt) {
		// Created lazily by whichever shape comes first, so markers, lines and polygons all extend
		// the same bounds.
		if (boundsBuilder == null) {
			boundsBuilder = new LatLngBounds.Builder();
		}
		LatLng point = new LatLng(pt.latitude, pt.longitude);
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.title(pt.label);
		map.addMarker(options);
		boundsBuilder.include(point);
	}
	
	private void addPolygon(GoogleMap map, GeoPolygon geoPolygon) {
		PolygonOptions options = new PolygonOptions();
		if (boundsBuilder == null) {
			boundsBuilder = new LatLngBounds.Builder();
		}
		// The shared builder is handed to addOuterRingTo, and the ring it returns becomes the
		// polygon outline; holes are added separately below.
		options.addAll(geoPolygon.addOuterRingTo(boundsBuilder));
		options.geodesic(true);
		ArrayList<ArrayList<LatLng>> holeCoordinates = geoPolygon.getHoleCoordinates();
		for (ArrayList<LatLng> hole : holeCoordinates) {
			options.addHole(hole).geodesic(true);
		}
		if (geoPolygon.style != null) {
			GeoStyle style = geoPolygon.style;
			// Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException for anything else, so style colors must arrive in that
			// form.
			options.fillColor(Color.parseColor(style.fillColor));
			options.strokeColor(Color.parseColor(style.lineColor));
			options.strokeWidth(style.lineWidth);
		} else {
			// Without a style the polygon gets a red fill and a 2-pixel black outline.
			options.fillColor(Color.RED);
			options.strokeColor(Color.BLACK);
			options.strokeWidth(2f);
		}
		map.addPolygon(options);
	}
	
	private void addPolyline(GoogleMap map, GeoLine geoLine) {
		PolylineOptions options = new PolylineOptions();
		if (boundsBuilder == null && geoLine.points.size() > 0) {
			boundsBuilder = new LatLngBounds.Builder();
		}
		// A line with no points creates no boundsBuilder, so it never makes build() throw.
		for (GeoPoint pt : geoLine.points) {
			LatLng point = new LatLng(pt.latitude, pt.longitude);
			options.add(point);
			options.width(3f);
			options.color(geoLine.color);
			options.geodesic(true);
			boundsBuilder.include(point);
		}
		
		map.addPolyline(options);

	}

	/**
	 * The result arrives through onSuccess or onError, because this activity is the sink. If the
	 * temp file cannot be created, the error is shown and nothing is requested.
	 */
	private void downloadResource(String remotePath) {
		try {
			// The suffix copies the remote file's extension, so the local path handed later to
			// GeoFile.forExtension ends with the same extension as the remote file.
			File tmpFile = File.createTempFile("webdavnav", "." + StringUtil.getExtension(remotePath));
			DavResult request = new DavResult();
			request.setPath(remotePath);
			// The temp file's path travels as the request owner; onSuccess expects the response
			// data to be the local path to load.
			request.setOwner(tmpFile.getAbsolutePath());
			commandRunner.executeCommand("kDAVDownloadResourceCommand", request, this, this);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// The local failure goes through the same onError path as a remote one, with response
			// code 0.
			onError("kDAVDownloadResourceCommand", 0, ioe.getLocalizedMessage());
		}
	}

	private void loadKml(String localPath) {
		kmlDocument = GeoFile.forExtension(localPath);
		kmlDocument.load(localPath);
		// Dismissing after load means the dialog shown by onSuccess stays up while the file is
		// parsed.
		progressDialog.dismiss();
		ArrayList<GeoPoint> points;
		ArrayList<GeoLine> lines;
		ArrayList<GeoPolygon> polygons;
		points = kmlDocument.getPoints();
		if (points.size() > 0) {
			for (GeoPoint point : points) {
				addMarker(map, point);
			}
		}
		lines = kmlDocument.getLines();
		if (lines.size() > 0) {
			for (GeoLine line : lines) {
				addPolyline(map, line);
			}
		}
		polygons = kmlDocument.getPolygons();
		if (polygons.size() > 0) {
			for (GeoPolygon poly : polygons) {
				addPolygon(map, poly);
			}
		}

		// Replays a fit that was requested before these shapes existed.
		if (fitPending) {
			fitBounds();
		}
	}
	
	// Moves the camera over all added shapes, or defers until shapes exist.
	final void fitBounds() {
		if (boundsBuilder != null) {
			fitPending = false;
			// The padding argument of 50 keeps a 50-pixel margin between the outermost shapes and
			// the map edges.
			CameraUpdate boundsUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 50);
			map.moveCamera(boundsUpdate);
		} else {
			fitPending = true;
		}
	}
	
	@Override
	public void onError(String actionName, int responseCode, Object errorMessage) {
		// No dialog is built for an activity that is already closing.
		if (!isFinishing()) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(getString(R.string.title_error));
			// The error payload is cast to String, so callers must pass a String message.
			dialog.setMessage((String) errorMessage);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new MapViewDismissListener(this));
			dialog.show();
		}
	}

	@Override
	public void onSuccess(String actionName, Object responseData) {
		// Results for any other action name are ignored.
		if (actionName.equals("kDAVDownloadResourceCommand")) {
			String localPath = (String) responseData;
			if (localPath != null) {
				if (progressDialog != null) {
					progressDialog.show();
				}
				loadKml(localPath);
			}
		}
	}

	@Override
	public void warn(String type, Object message) {}

	@Override
	public void error(String type, Object message) {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mapview);
		
		setTitle("Map");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			// The title becomes the base name of the url, replacing the generic "Map" title set
			// just before.
			setTitle(StringUtil.getBaseName(url));
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getString(R.string.msg_please_wait));
		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
		// addOnGlobalLayoutListener throws on an observer that is no longer alive, so the listener
		// is registered only after this check.
		if (mapView.getViewTreeObserver().isAlive()) {
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new MapViewLayoutListener(this, mapView));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start; a url without an "http" prefix is treated as a local file path and
		// parsed directly.
		if (url != null) {
			if (!url.startsWith("http")) {
				loadKml(url);
			} else {
				downloadResource(url);
			}
		}
	}

}
