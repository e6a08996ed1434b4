/*
 * Checks that MapViewActivity draws GPX, KML and KMZ files. Each test writes a file to local
 * storage or to a WebDAV peer and opens it through a browser. It then reads the GoogleMap held by
 * the activity's SupportMapFragment and checks its markers, polylines, polygons and camera bounds.
 * map() lays out the window before asking the fragment for its map.
 */
package net.ixvelix.webdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.ixvelix.webdisk.Activities.LocalBrowser;
import net.ixvelix.webdisk.Activities.MapViewActivity;
import net.ixvelix.webdisk.Activities.RemoteBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GPX, KML and KMZ files on the map (the Maps stand-in keeps what it is given). */
@RunWith(RobolectricTestRunner.class)
public class MediaMapTest extends MediaSupport {

    /**
     * Three waypoints, but the third has no lon, so only two markers are expected. The 3-point
     * track and the 2-point route become two polylines, with the route first. The bounds run from
     * south 46.8 and east 8.7 (route) to west 8.0 and north 47.5 (waypoints).
     */
    private static final String GPX = "<gpx>"
        + "<wpt lat=\"47.5\" lon=\"8.5\"><name>Summit</name></wpt><wpt lat=\"47.0\" lon=\"8.0\"/><wpt lat=\"1\"/>"
        + "<trk><name>Walk</name><trkseg><trkpt lat=\"47.1\" lon=\"8.1\"/><trkpt lat=\"47.2\" lon=\"8.2\"/>"
        + "<trkpt lat=\"47.3\" lon=\"8.3\"/></trkseg></trk>"
        + "<rte><rtept lat=\"46.9\" lon=\"8.6\"/><rtept lat=\"46.8\" lon=\"8.7\"/></rte></gpx>";

    /**
     * KML coordinates are lon,lat with an optional altitude. The outer ring has 5 points, counting
     * the repeated closing point, and the inner ring becomes the hole. The shared "lake" style
     * gives a stroke width of 2.5. The bounds span south 49 and west 9 from the path, north 53
     * from the hut and east 12 from the polygon.
     */
    private static final String KML = "<kml><Document>"
        + "<Style id=\"lake\"><LineStyle><color>ff000000</color><width>2.5</width></LineStyle>"
        + "<PolyStyle><color>7fff0000</color></PolyStyle></Style>"
        + "<Placemark><name>Lake</name><styleUrl>#lake</styleUrl><Polygon>"
        + "<outerBoundaryIs><LinearRing><coordinates>10,50,0 12,50,0 12,52,0 10,52,0 10,50,0</coordinates></LinearRing></outerBoundaryIs>"
        + "<innerBoundaryIs><LinearRing><coordinates>10.5,50.5 11,50.5 11,51 10.5,50.5</coordinates></LinearRing></innerBoundaryIs>"
        + "</Polygon></Placemark>"
        + "<Placemark><name>Hut</name><Point><coordinates>11,53</coordinates></Point></Placemark>"
        + "<Placemark><name>Path</name><LineString><coordinates>9,49 9.5,49.5</coordinates></LineString></Placemark>"
        + "</Document></kml>";

    /**
     * The window is laid out before the fragment is asked for its map.
     */
    private static GoogleMap map(MapViewActivity activity) {
        layout(activity.getWindow().getDecorView());
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /**
     * Clicks the file, then starts whichever activity the click launched.
     */
    private static MapViewActivity open(LocalBrowser browser, String name) {
        click(browser, name);
        return start(browser, MapViewActivity.class).get();
    }

    /**
     * Bounds are compared to within 1e-5 degrees.
     */
    private static void assertBounds(GoogleMap map, double south, double west, double north, double east) {
        LatLngBounds bounds = map.getCameraBounds();
        assertEquals(south, bounds.southwest.latitude, 1e-5);
        assertEquals(west, bounds.southwest.longitude, 1e-5);
        assertEquals(north, bounds.northeast.latitude, 1e-5);
        assertEquals(east, bounds.northeast.longitude, 1e-5);
    }

    @Test
    public void gpxWaypointsTracksAndRoutes() throws Exception {
        File dir = storageDir("maps");
        write(new File(dir, "walk.gpx"), GPX);
        MapViewActivity activity = open(openLocal(dir), "walk.gpx");
        assertEquals("walk.gpx", activity.getTitle().toString());
        GoogleMap map = map(activity);
        assertEquals(2, map.getMarkers().size());
        assertEquals("Summit", map.getMarkers().get(0).getTitle());
        // The second waypoint has no name, so its marker has no title.
        assertNull(map.getMarkers().get(1).getTitle());
        assertEquals(2, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(3, map.getPolylines().get(1).getPoints().size());
        assertBounds(map, 46.8, 8.0, 47.5, 8.7);
    }

    @Test
    public void kmlAndKmzPolygonsWithHolesPointsAndLines() throws Exception {
        File dir = storageDir("maps");
        write(new File(dir, "lake.kml"), KML);
        // The KMZ wraps the same KML as doc.kml, so both files must give identical results.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "lake.kmz")))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(KML.getBytes(StandardCharsets.UTF_8));
        }
        LocalBrowser browser = openLocal(dir);
        for (String name : new String[] {"lake.kml", "lake.kmz"}) {
            GoogleMap map = map(open(browser, name));
            assertEquals(name, 1, map.getPolygons().size());
            PolygonOptions lake = map.getPolygons().get(0);
            assertEquals(5, lake.getPoints().size());
            assertEquals(1, lake.getHoles().size());
            // The first hole point comes out as lat 50.5, lon 10.5, which shows the lon,lat order
            // was swapped.
            assertEquals(new LatLng(50.5, 10.5).toString(), lake.getHoles().get(0).get(0).toString());
            // The width comes from the LineStyle of the style the placemark names.
            assertEquals(2.5f, lake.getStrokeWidth(), 0);
            assertEquals(1, map.getMarkers().size());
            assertEquals("Hut", map.getMarkers().get(0).getTitle());
            assertEquals(1, map.getPolylines().size());
            // the hole does not widen the view; the point and the line do
            assertBounds(map, 49, 9, 53, 12);
        }
    }

    @Test
    public void kmlWithAStyleInsideThePlacemarkIsShown() throws Exception {
        File dir = storageDir("maps");
        // The style sits inside the Placemark rather than being named through styleUrl.
        write(new File(dir, "path.kml"), "<kml><Document><Placemark><name>Path</name>"
            + "<Style><LineStyle><color>ff0000ff</color><width>3</width></LineStyle></Style>"
            + "<LineString><coordinates>9,49 9.5,49.5</coordinates></LineString></Placemark></Document></kml>");
        GoogleMap map = map(open(openLocal(dir), "path.kml"));
        assertEquals(1, map.getPolylines().size());
        // Only the two path points set the view.
        assertBounds(map, 49, 9, 49.5, 9.5);
    }

    @Test
    public void aRemoteFileIsDownloadedFirst() throws Exception {
        peer = new WebDavPeer();
        write(peer.file("walk.gpx"), GPX);
        RemoteBrowser browser = openPeer();
        click(browser, "walk.gpx");
        MapViewActivity activity = start(browser, MapViewActivity.class).get();
        GoogleMap map = map(activity);
        // The markers and bounds appear only after the download finishes, so the test waits for
        // each.
        waitFor(() -> map.getMarkers().size() == 2);
        waitFor(() -> map.getCameraBounds() != null);
        assertBounds(map, 46.8, 8.0, 47.5, 8.7);
    }
}
