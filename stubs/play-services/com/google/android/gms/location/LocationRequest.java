/* Stand-in for Google Play services, which cannot be had here: only what this app calls. */
package com.google.android.gms.location;

public class LocationRequest {

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }
}
