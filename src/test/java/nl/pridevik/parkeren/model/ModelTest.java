/*
 * Checks how the model classes parse their input and compare. They run under Robolectric so that
 * org.json and the map types work as they do on a device.
 */
package nl.pridevik.parkeren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.vividsolutions.jts.io.ParseException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void parkingAreaReadsItsRecordWithDefaults() throws Exception {
        // Missing fields must come back as defaults, and the non-numeric index must read as 0.
        // AreaManagerId comes in as the text "344" yet must read as the int 344.
        ParkingArea area = new ParkingArea(new JSONObject(
                "{\"PARKINGAREA_ID\": 7, \"AreaManagerId\": \"344\", \"AreaId\": \"344_A\", "
                        + "\"IndexNumberValidityRestriction\": \"drie\"}"));

        assertEquals(7, area.getParkingAreaId());
        assertEquals(344, area.getAreaManagerId());
        assertEquals("344_A", area.getAreaId());
        assertEquals("", area.getAreaDescription());
        assertEquals(0, area.getIndexNumberValidityRestriction());
        assertEquals(0, area.getEndDurationValidityRestriction());
    }

    @Test
    public void geometryParsesOnceAndThrowsOnBadTextEachTime() throws Exception {
        AreaGeometry point = new AreaGeometry(1, 1, "A", "POINT (5 52)");
        // assertSame shows that the parsed geometry is kept after the first call. WKT puts x
        // first, so POINT (5 52) has y 52.
        assertSame(point.getAreaGeometry(), point.getAreaGeometry());
        assertEquals(52, point.getAreaGeometry().getCoordinate().y, 0);

        SellingPointGeometry bad = new SellingPointGeometry(1, 1, 1, "POINT (5", "");
        // A failed parse is not kept: the second call must throw again.
        assertThrows(ParseException.class, bad::getAreaGeometry);
        assertThrows(ParseException.class, bad::getAreaGeometry);
    }

    @Test
    public void areaGeometryEqualsByIdAndReportsVisibilityThroughItsHandles() {
        AreaGeometry geometry = new AreaGeometry(1, 1, "A", "POINT (5 52)");
        // Two AreaGeometry objects with the same first argument are equal whatever the rest. A
        // different first argument, or a SellingPointGeometry with the same values, is not equal.
        assertEquals(geometry, new AreaGeometry(1, 2, "B", "POINT (6 53)"));
        assertNotEquals(geometry, new AreaGeometry(2, 1, "A", "POINT (5 52)"));
        assertNotEquals(geometry, new SellingPointGeometry(1, 1, 1, "POINT (5 52)", ""));

        // Without a marker or polygon attached, visibility reads false even after
        // setVisible(true), and nothing counts as drawn. Once the handles are set, visibility is
        // read from them and written to them.
        assertFalse(geometry.isVisible());
        geometry.setVisible(true);
        assertFalse(geometry.isDrawed());

        Marker marker = new Marker(new MarkerOptions());
        Polygon polygon = new Polygon(new PolygonOptions());
        geometry.setMarker(marker);
        geometry.setPolygon(polygon);
        marker.setVisible(false);
        assertFalse(geometry.isVisible());
        geometry.setVisible(true);
        assertTrue(marker.isVisible() && polygon.isVisible());
    }
}
