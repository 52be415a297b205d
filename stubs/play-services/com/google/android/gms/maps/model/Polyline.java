/* Stand-in for Google Play services, which cannot be had here: only what this app calls. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private List<LatLng> points;

    public Polyline(PolylineOptions options) {
        points = options.points;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }
}
