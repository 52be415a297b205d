/*
 * Draws parking geometries, a route and a destination marker on one GoogleMap and later toggles
 * what is shown. drawGeometries parses each new AreaGeometry, dispatches by JTS type to a marker
 * or a filled polygon, and records every drawn entry in areaGeometries. cleanUp then walks that
 * list to hide or show entries by zoom and viewport. plotRoute and dropMarker each reuse a single
 * map object, creating it on the first call and updating it afterwards.
 */
package nl.pridevik.parkeren.utilities;

import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import nl.pridevik.parkeren.R;
import nl.pridevik.parkeren.model.AreaGeometry;

import org.json.JSONException;
import org.json.JSONObject;

public class MapOverlay {

    private static final String TAG = MapOverlay.class.getSimpleName();

    private GoogleMap map;
    private Marker navigateToMarker;
    private Polyline route;

    /**
     * Every entry handed to the map, one per drawn point, polygon or collection member; collection
     * members share their parent's id, so the list may hold an id several times.
     */
    private ArrayList<AreaGeometry> areaGeometries = new ArrayList<>();

    public MapOverlay(GoogleMap map) {
        this.map = map;
    }

    /**
     * Draws all geometries from the given collection omitting the ones that are drawed already.
     *
     * @param geometriesToDraw
     *  Collection of geometries to draw.
     */
    public void drawGeometries(HashSet<AreaGeometry> geometriesToDraw) {

        // Already-drawn ids are collected first so each incoming geometry is skipped by id rather
        // than by object, e.g. drawn ids {3, 7} and input {3, 9} draw only 9.
        HashSet<Integer> drawedGeometries = new HashSet<>();

        Iterator<AreaGeometry> iterator = areaGeometries.iterator();

        while(iterator.hasNext()) {

            AreaGeometry area = iterator.next();

            drawedGeometries.add(area.getAreaGeometryId());
        }

        iterator = geometriesToDraw.iterator();

        while(iterator.hasNext()) {

            AreaGeometry areaGeometry = iterator.next();

            if(!drawedGeometries.contains(areaGeometry.getAreaGeometryId())) {
                this.drawGeometry(areaGeometry);
            }
        }
    }

    /**
     * Draws a geometry from the 'area geometries' table
     *
     * @param areaGeometry
     *  Geometry model to draw.
     */
    private void drawGeometry(AreaGeometry areaGeometry) {

        try {

            Geometry geometry = areaGeometry.getAreaGeometry();

            drawGeometry(geometry, areaGeometry);

        } catch (ParseException e) {
            // A parse error is only printed; the entry is not recorded, so a later drawGeometries
            // call tries it again.
            e.printStackTrace();
        }
    }

    /**
     * Call this function to determine geometry type and which function to use to draw it
     * @param geometry the parsed geometry object
     * @param areaGeometry
     */
    public void drawGeometry(Geometry geometry, AreaGeometry areaGeometry) {

        // Types outside these four branches draw nothing and are not recorded. JTS multi types
        // extend GeometryCollection and so reach the last branch.
        if (geometry instanceof Point) {
            drawParkingGarage((Point)geometry, areaGeometry);
        } else if (geometry instanceof Polygon) {
            drawParkingZone((Polygon)geometry, areaGeometry);
        } else if (geometry instanceof LineString) {
            drawParkingZone((LineString)geometry, areaGeometry);
        } else if (geometry instanceof GeometryCollection) {
            drawGeometryCollection((GeometryCollection)geometry, areaGeometry);
        }
    }

    /**
     * Adds an icon for a parking garage with represents the given geometry.
     * @param parkingGarage
     * @param areaGeometry
     */
    private void drawParkingGarage(Point parkingGarage, AreaGeometry areaGeometry) {

        MarkerOptions markerOptions = new MarkerOptions();

        // JTS keeps x as longitude and y as latitude, matching WKT order, so they are swapped for
        // LatLng.
        markerOptions.position(new LatLng(parkingGarage.getY(), parkingGarage.getX()));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.parking_garage));
        markerOptions.draggable(false);
        markerOptions.title("Parkeergarage");

        // The marker handle is kept on the model so cleanUp and AreaGeometry.setVisible can toggle
        // it later.
        areaGeometry.setMarker(map.addMarker(markerOptions));

        areaGeometries.add(areaGeometry);

    }

    /**
     * Draws a parking zone within the 'area geometries' table
     * @param parkingZone
     * @param areaGeometry
     */
    private void drawParkingZone(Polygon parkingZone, AreaGeometry areaGeometry) {

        PolygonOptions polygonOptions = new PolygonOptions();

        // Only the exterior ring forms the outline; each interior ring is added below as a hole.
        LineString exterior = parkingZone.getExteriorRing();

        Coordinate coordinates[] = exterior.getCoordinates();

        for (Coordinate coordinate : coordinates) {

            LatLng latLng = new LatLng(coordinate.y, coordinate.x);

            polygonOptions.add(latLng);
        }

        for (int i = 0; i < parkingZone.getNumInteriorRing(); i++) {

            LineString interior = parkingZone.getInteriorRingN(i);

            Coordinate interiorCoordinates[] = interior.getCoordinates();

            List<LatLng> holes = new LinkedList<>();

            for (Coordinate coordinate : interiorCoordinates) {

                LatLng latLng = new LatLng(coordinate.y, coordinate.x);

                holes.add(latLng);
            }

            polygonOptions.addHole(holes);
        }

        Paint color = new Paint();

        // Alpha 150 of 255 gives a fill about 59% opaque over the map tiles.
        color.setARGB(150, 0, 153, 204);

        polygonOptions.fillColor(color.getColor());
        polygonOptions.strokeColor(Color.TRANSPARENT);

        areaGeometry.setPolygon(map.addPolygon(polygonOptions));

        areaGeometries.add(areaGeometry);
    }

    /**
     * Draws a parking zone within the 'area geometries' table
     * @param parkingZone
     * @param areaGeometry
     */
    private void drawParkingZone(LineString parkingZone, AreaGeometry areaGeometry) {

        PolygonOptions polygonOptions = new PolygonOptions();

        // A line string is closed into a polygon by the map, joining its last point back to its
        // first.
        Coordinate coordinates[] = parkingZone.getCoordinates();

        for (Coordinate coordinate : coordinates) {
            LatLng latLng = new LatLng(coordinate.y, coordinate.x);

            polygonOptions.add(latLng);
        }

        Paint color = new Paint();

        Random rnd = new Random();

        // Each call picks a new random color, so the same line string drawn again gets a different
        // fill.
        color.setARGB(150, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));

        polygonOptions.fillColor(color.getColor());
        polygonOptions.strokeColor(Color.TRANSPARENT);

        areaGeometry.setPolygon(map.addPolygon(polygonOptions));

        areaGeometries.add(areaGeometry);
    }

    /**
     * Draws a collection of geometries within the 'area geometries' table
     * @param collection
     * @param areaGeometry
     */
    private void drawGeometryCollection(GeometryCollection collection, AreaGeometry areaGeometry) {

        // Every member is drawn with its own AreaGeometry under the same id, so each part keeps its
        // own map handle.
        for (int i = 0; i < collection.getNumGeometries(); i++) {

            Geometry geometry = collection.getGeometryN(i);

            // Each member is re-serialised to WKT for its copy, which is parsed again only if
            // getAreaGeometry is called on it; drawGeometry receives the already parsed member.
            drawGeometry(geometry, new AreaGeometry(areaGeometry.getAreaGeometryId(),
                    areaGeometry.getAreaManagerId(), areaGeometry.getAreaId(), geometry.toText()));
        }
    }

    private void centerMapOnRoute(LatLngBounds routeBounds) {

        // 50 is the padding in pixels kept between the route bounds and the map edge.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, 50));
    }

    /**
     * Expects a route object shaped like a Google Directions API route, with bounds.northeast,
     * bounds.southwest and overview_polyline.points. The camera moves before the polyline is
     * decoded, so a missing polyline key still leaves the camera moved.
     */
    public void plotRoute(JSONObject route) {

        try {
            JSONObject bounds = route.getJSONObject("bounds");
            JSONObject northEast = bounds.getJSONObject("northeast");
            LatLng northEastLatLng = new LatLng(northEast.getDouble("lat"), northEast.getDouble("lng"));

            JSONObject southWest = bounds.getJSONObject("southwest");
            LatLng southWestLatLng = new LatLng(southWest.getDouble("lat"), southWest.getDouble("lng"));

            // Building from the two corners yields bounds spanning both, whatever order they are
            // included in.
            LatLngBounds mapBounds = new LatLngBounds
                    .Builder()
                    .include(northEastLatLng)
                    .include(southWestLatLng)
                    .build();

            centerMapOnRoute(mapBounds);

            String encodedPolyline = route.getJSONObject("overview_polyline").getString("points");

            // PolyUtil decodes the encoded polyline format into its list of points.
            List<LatLng> latLngs = PolyUtil.decode(encodedPolyline);

            plotRoute(latLngs);

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    private void plotRoute(List<LatLng> latLngs) {

        // Only one route line exists; later routes replace its points instead of adding a new
        // line.
        if (route == null) {

            PolylineOptions polylineOptions = new PolylineOptions();

            polylineOptions.addAll(latLngs);

            polylineOptions.color(Color.parseColor("#ff33b5e5"));

            route = map.addPolyline(polylineOptions);
        } else {
            route.setPoints(latLngs);
        }
    }

    /**
     * One destination marker is reused: the first call creates it draggable, later calls only move
     * it.
     */
    public void dropMarker(LatLng latLng) {

        if (navigateToMarker == null) {

            MarkerOptions navigateTo = new MarkerOptions();

            navigateTo.position(latLng);
            navigateTo.draggable(true);

            navigateToMarker = map.addMarker(navigateTo);

        } else {
            navigateToMarker.setPosition(latLng);
        }
    }

    /**
     * Hides all geometries when zoomed out, otherwise shows only the ones within the visible region.
     */
    public void cleanUp() {

        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

        // Zoom 13 is the threshold: below it every recorded entry is hidden regardless of
        // position, at 13 or above each is judged against the visible bounds.
        if (map.getCameraPosition().zoom < 13.0f) {

            for (AreaGeometry areaGeometry : areaGeometries) {

                if (areaGeometry.getMarker() != null) {
                    areaGeometry.getMarker().setVisible(false);
                }

                if (areaGeometry.getPolygon() != null) {
                    areaGeometry.getPolygon().setVisible(false);
                }
            }
        }  else {

            for (AreaGeometry areaGeometry : areaGeometries) {

                if (areaGeometry.getMarker() != null) {

                    Marker marker = areaGeometry.getMarker();

                    LatLng pos = marker.getPosition();

                    // Markers are tested by position only, so one just outside the edge is hidden
                    // even if its icon would overlap the view.
                    if (!bounds.contains(pos)) {
                        areaGeometry.setVisible(false);
                    } else {
                        areaGeometry.setVisible(true);
                    }
                }

                if (areaGeometry.getPolygon() != null) {

                    com.google.android.gms.maps.model.Polygon polygon = areaGeometry.getPolygon();

                    List<LatLng> points = polygon.getPoints();

                    boolean visible = false;
                    LatLngBounds.Builder zoneBounds = new LatLngBounds.Builder();

                    // A polygon is shown when at least one of its vertices lies inside the visible
                    // bounds, or when its bounding box overlaps them, as a zone larger than the
                    // view does.
                    for (LatLng point : points) {
                        if (bounds.contains(point)) {
                            visible = true;
                        }
                        zoneBounds.include(point);
                    }

                    // The box test only runs when no vertex is inside. Example: view latitudes
                    // 52.0 to 52.1 and a zone spanning 51.9 to 52.2 with all vertices outside; if
                    // the longitudes also overlap, the boxes overlap on both axes and the zone is
                    // shown. An empty point list leaves it hidden.
                    if(!visible && !points.isEmpty()) {
                        LatLngBounds zone = zoneBounds.build();
                        visible = zone.southwest.latitude <= bounds.northeast.latitude
                                && zone.northeast.latitude >= bounds.southwest.latitude
                                && zone.southwest.longitude <= bounds.northeast.longitude
                                && zone.northeast.longitude >= bounds.southwest.longitude;
                    }

                    // Visibility is recomputed on every call, so a zone hidden earlier reappears
                    // once it overlaps the view again.
                    areaGeometry.setVisible(visible);
                }
            }
        }
    }
}
