/* Stand-in for Google Play services, which cannot be had here: only what this app calls. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {

    private final List<LatLng> points;
    private final List<List<LatLng>> holes;
    private boolean visible = true;

    public Polygon(PolygonOptions options) {
        points = options.points;
        holes = options.holes;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public List<List<LatLng>> getHoles() {
        return holes;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
