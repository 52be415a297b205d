/*
 * Stand-in for Google Play services' location client, which cannot be had here: it stands for the
 * device's position and reads it from the host's LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class LocationClient implements GooglePlayServicesClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<android.location.LocationListener> listeners = new ArrayList<>();
    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;

    /**
     * In this stub the failure listener is dropped and connect always calls onConnected on the
     * main looper. The real client connects to Google Play services and reports a failed
     * connection to that listener.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks,
            GoogleApiClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        handler.post(() -> callbacks.onConnected(null));
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        for (android.location.LocationListener listener : listeners) {
            locationManager.removeUpdates(listener);
        }
        listeners.clear();
    }

    public Location getLastLocation() {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        android.location.LocationListener forward = listener::onLocationChanged;
        listeners.add(forward);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                forward, Looper.getMainLooper());
    }
}
