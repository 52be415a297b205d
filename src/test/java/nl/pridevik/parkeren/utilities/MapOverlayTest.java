/*
 * Tests MapOverlay on the map of a bare FragmentActivity. setUp adds a SupportMapFragment with
 * commitNow and idles the looper, so the map exists before the overlay wraps it. drawGeometries
 * takes a set, so the draw helper wraps its varargs in a HashSet. moveCamera calls cleanUp right
 * after the camera move, and each visibility check reads the result.
 */
package nl.pridevik.parkeren.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.Arrays;
import java.util.HashSet;

import nl.pridevik.parkeren.model.AreaGeometry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {

    private GoogleMap map;
    private MapOverlay overlay;

    @Before
    public void setUp() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SupportMapFragment fragment = new SupportMapFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        map = fragment.getMap();
        overlay = new MapOverlay(map);
    }

    @Test
    public void drawsEachShapeOnceAndSkipsBadText() {
        // Five inputs must give four polygons: the one with a hole, two from the multipolygon and
        // one from the line string. The point must become a marker, and the text that is not WKT
        // must be skipped without a failure.
        draw(new AreaGeometry(1, 1, "A", "POLYGON ((5 52, 6 52, 6 53, 5 52), (5.5 52.1, 5.8 52.1, 5.8 52.4, 5.5 52.1))"),
                new AreaGeometry(2, 1, "B", "MULTIPOLYGON (((1 1, 2 1, 2 2, 1 1)), ((3 3, 4 3, 4 4, 3 3)))"),
                new AreaGeometry(3, 1, "C", "LINESTRING (7 50, 8 51, 9 50)"),
                new AreaGeometry(4, 1, "D", "POINT (4.9 52.37)"),
                new AreaGeometry(5, 1, "E", "NOT WKT"));

        assertEquals(4, map.getPolygons().size());
        Polygon withHole = polygonStartingAt(52);
        // WKT's 5 52 must become latitude 52, longitude 5, which checks the swap from x,y to
        // lat,lng.
        assertEquals(5, withHole.getPoints().get(0).longitude, 0);
        assertEquals(1, withHole.getHoles().size());
        assertEquals(52.1, withHole.getHoles().get(0).get(0).latitude, 0);
        // The line string is drawn as a polygon of just its three points.
        assertEquals(3, polygonStartingAt(50).getPoints().size());
        Marker garage = map.getMarkers().get(0);
        assertEquals(52.37, garage.getPosition().latitude, 0);
        assertEquals("Parkeergarage", garage.getTitle());

        // Drawing ids 1 and 4 again with other text must add nothing. Since equality goes by id,
        // an already drawn geometry is not drawn twice.
        draw(new AreaGeometry(1, 1, "A", "POINT (1 1)"), new AreaGeometry(4, 1, "D", "POINT (1 1)"));
        assertEquals(4, map.getPolygons().size());
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void cleanUpHidesAllBelowZoom13AndElseWhatLiesOutOfView() {
        AreaGeometry near = new AreaGeometry(1, 1, "A", "POLYGON ((5.119 52.089, 5.121 52.089, 5.121 52.091, 5.119 52.089))");
        AreaGeometry far = new AreaGeometry(2, 1, "B", "POLYGON ((4.89 52.37, 4.91 52.37, 4.91 52.38, 4.89 52.37))");
        AreaGeometry garage = new AreaGeometry(3, 1, "C", "POINT (5.12 52.09)");
        AreaGeometry parts = new AreaGeometry(4, 1, "D", "MULTIPOLYGON (((5.119 52.089, 5.12 52.089, 5.12 52.09, 5.119 52.089)), ((5.12 52.09, 5.121 52.09, 5.121 52.091, 5.12 52.09)))");
        AreaGeometry around = new AreaGeometry(5, 1, "E", "POLYGON ((5 52, 5.3 52, 5.3 52.2, 5 52.2, 5 52))");
        draw(near, far, garage, parts, around);

        // At zoom 12.9 everything must be hidden, in view or not. At exactly 13 whatever overlaps
        // the view must come back, so the limit includes 13. around is shown although none of its
        // corners lie in view, so overlap counts, not only contained points. far, well off to the
        // north-west, stays hidden.
        moveCamera(12.9f);
        assertFalse(near.isVisible() || far.isVisible() || garage.isVisible());
        assertFalse(map.getPolygons().stream().anyMatch(Polygon::isVisible));

        moveCamera(13);
        assertTrue(near.isVisible());
        assertTrue(garage.isVisible());
        assertTrue(around.isVisible());
        assertFalse(far.isVisible());
    }

    private void draw(AreaGeometry... geometries) {
        overlay.drawGeometries(new HashSet<>(Arrays.asList(geometries)));
    }

    private void moveCamera(float zoom) {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.09, 5.12), zoom));
        overlay.cleanUp();
    }

    private Polygon polygonStartingAt(double latitude) {
        for (Polygon polygon : map.getPolygons()) {
            // Exact comparison works here because the values are parsed from the same literals,
            // not computed.
            if (polygon.getPoints().get(0).latitude == latitude) {
                return polygon;
            }
        }
        throw new AssertionError("no polygon starts at " + latitude);
    }
}
