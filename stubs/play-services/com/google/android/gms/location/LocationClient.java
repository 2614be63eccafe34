// Stand-in for Google Play services' LocationClient (not to be had here; it needs Google's services
// on the device). It hands on to Android's LocationManager: each fix of any provider reaches the
// listener, and the last fix is the newest last-known location.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class LocationClient {
    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;

    /**
     * The failure listener is ignored, unlike the real client, which reports failed connections to
     * it.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * onConnected runs synchronously inside connect() here, where the real client calls back
     * later; isConnecting is likewise always false.
     */
    public void connect() {
        if (!mConnected) {
            mConnected = true;
            mCallbacks.onConnected(new Bundle());
        }
    }

    public void disconnect() {
        for (LocationListener listener : mListeners.keySet().toArray(new LocationListener[0])) {
            removeLocationUpdates(listener);
        }
        mConnected = false;
        mCallbacks.onDisconnected();
    }

    public Location getLastLocation() {
        Location newest = null;
        for (String provider : mLocationManager.getAllProviders()) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** A second request with the same listener replaces the first. */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, forward);
        for (String provider : mLocationManager.getAllProviders()) {
            // The passive provider repeats the others' fixes.
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            // Only the fastest interval and smallest displacement reach each provider, so the
            // listener gets every provider's fixes rather than one fused stream.
            mLocationManager.requestLocationUpdates(provider, request.fastestInterval, request.smallestDisplacement,
                    forward, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener forward = mListeners.remove(listener);
        if (forward != null) {
            mLocationManager.removeUpdates(forward);
        }
    }
}
