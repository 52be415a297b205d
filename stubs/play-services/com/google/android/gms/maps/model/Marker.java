/* Stand-in for Google Play services, which cannot be had here: only what this app calls. */
package com.google.android.gms.maps.model;

public final class Marker {

    private final BitmapDescriptor icon;
    private final String title;
    private LatLng position;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        icon = options.icon;
        title = options.title;
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    /** Not in the real marker: the icon's drawable resource, 0 for the default pin. */
    public int getIconResource() {
        return icon == null ? 0 : icon.resourceId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
