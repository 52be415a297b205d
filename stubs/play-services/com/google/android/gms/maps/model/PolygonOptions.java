/* Stand-in for Google Play services, which cannot be had here: only what this app calls. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> points = new ArrayList<>();
    final List<List<LatLng>> holes = new ArrayList<>();

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addHole(Iterable<LatLng> hole) {
        List<LatLng> copy = new ArrayList<>();
        for (LatLng point : hole) {
            copy.add(point);
        }
        holes.add(copy);
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }
}
