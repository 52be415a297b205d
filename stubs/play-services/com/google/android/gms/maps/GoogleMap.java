/*
 * Stand-in for Google Play services' map, which cannot be had here. It renders nothing: it keeps
 * the camera, the listeners and what is added, and works out the visible region and the point
 * under a long press from the camera and its view's size (Web Mercator, 256 * 2^zoom dp a world).
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private static final float MAX_ZOOM = 21;

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLongClickListener longClickListener;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private float downX;
    private float downY;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            }
            return false;
        });
        view.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onMapLongClick(fromScreen(downX, downY));
            }
            return longClickListener != null;
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /**
     * Here padding is only stored. The real map shifts its centre and visible region by it, but
     * this stub's projection and long-press point ignore it.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Not in the real map: left, top, right and bottom padding, for tests. */
    public int[] getPadding() {
        return padding.clone();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the camera listener hears of it on the main looper. */
    public void animateCamera(CameraUpdate update) {
        // The real map moves over an animation and reports camera changes along the way. This stub
        // jumps straight to the end and calls the listener once.
        final CameraPosition position = update.bounds == null
                ? new CameraPosition(update.target, update.zoom) : fit(update.bounds, update.padding);
        camera = position;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(position);
            }
        });
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(new LatLngBounds(
                fromScreen(0, view.getHeight()), fromScreen(view.getWidth(), 0))));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Not in the real map: what was added, for tests and the start. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polygon> getPolygons() {
        return polygons;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** The camera whose view shows the bounds' centre at the largest zoom that fits them. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double x1 = x(bounds.southwest.longitude), x2 = x(bounds.northeast.longitude);
        double y1 = y(bounds.southwest.latitude), y2 = y(bounds.northeast.latitude);
        double zoomX = log2((view.getWidth() - 2 * padding) / ((x2 - x1) * worldSize(0)));
        double zoomY = log2((view.getHeight() - 2 * padding) / ((y1 - y2) * worldSize(0)));
        LatLng centre = new LatLng(latitude((y1 + y2) / 2), longitude((x1 + x2) / 2));
        return new CameraPosition(centre, (float) Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
    }

    private LatLng fromScreen(float px, float py) {
        double size = worldSize(camera.zoom);
        return new LatLng(latitude(y(camera.target.latitude) + (py - view.getHeight() / 2.0) / size),
                longitude(x(camera.target.longitude) + (px - view.getWidth() / 2.0) / size));
    }

    /** The world's width in pixels at the given zoom. */
    private double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        return x * 360 - 180;
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
