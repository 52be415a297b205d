/* Stand-in for Google Play services, which cannot be had here: only what this app calls. */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface GoogleApiClient {

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
