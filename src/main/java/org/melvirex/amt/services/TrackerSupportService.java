/*
 * A bound, sticky Android service that wraps the Play services LocationClient. It sends
 * high-accuracy location fixes to registered listeners and answers requests for the current
 * position. onCreate starts connecting. startLocationUpdates records the request and registers it
 * at once if connected; otherwise onConnected registers it when the connection completes. Each fix
 * arrives in onLocationChanged, which caches it and forwards it to the subscribers in the order
 * they were added. Clients reach the service instance through the binder returned by onBind.
 */
package org.melvirex.amt.services;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

import org.melvirex.amt.interfaces.ILocationListener;
import org.melvirex.amt.interfaces.IPositionProvider;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TrackerSupportService extends Service implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener, IPositionProvider{

    private static final String TAG = "TRACKER SUPPORT SERVICE";

    /**
     * Times are in milliseconds: 15 s preferred, 5 s fastest. A displacement of 0 sets no minimum
     * movement between fixes.
     */
    private static final int DEFAULT_PREFERRED_RATE = 15000;
    private static final int DEFAULT_FASTEST_RATE = 5000;
    private static final int DEFAULT_SMALLEST_DISPLACEMENT_IN_METERS = 0;

    protected final IBinder mBinder = new TrackerSupportBinder();

    protected LocationClient mLocationClient = null;
    protected LocationRequest mLocationRequest = null;
    protected Location mCurrentLocation = null;

    protected ArrayList<ILocationListener> mSubscribers = new ArrayList<ILocationListener>();

    /**
     * Remembers that updates were asked for before the connection finished, so onConnected can
     * register them.
     */
    protected boolean mUpdatesRequested = false;
    protected int mPreferredInterval = DEFAULT_PREFERRED_RATE;
    protected int mFastestInterval = DEFAULT_FASTEST_RATE;
    protected int mSmallestDisplacement = DEFAULT_SMALLEST_DISPLACEMENT_IN_METERS;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onLocationChanged(Location location) {
        updateSubscribers(location);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate(){
        mLocationClient = new LocationClient(getApplicationContext(), this, this);
        if (!mLocationClient.isConnected() ||
                !mLocationClient.isConnecting()) {
            mLocationClient.connect();
        }
    }

    @Override
    public void onDestroy(){
        // Updates are removed before disconnecting, because removeLocationUpdates only runs while
        // the client is connected.
        stopLocationUpdates();
        disconnect();
        super.onDestroy();
    }

    public void connect(){
        if (!mLocationClient.isConnected() ||
                !mLocationClient.isConnecting()) {
            mLocationClient.connect();
        }
    }

    public void disconnect(){
        if(mLocationClient.isConnected())
            mLocationClient.disconnect();
    }

    public void setRequestsInterval(int millis){
        mPreferredInterval = millis;

        // The new value is always stored for the next request that gets built. If updates are
        // active and the client is connected, the current request is also changed and registered
        // again with this same listener.
        if(mUpdatesRequested && mLocationClient.isConnected()){
            mLocationRequest.setInterval(millis);
            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
    }

    public void setSmallestDisplacement(int meters){
        mSmallestDisplacement = meters;

        if(mUpdatesRequested && mLocationClient.isConnected()){
            mLocationRequest.setSmallestDisplacement(mSmallestDisplacement);
            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
    }

    public void startLocationUpdates(){
        mUpdatesRequested = true;

        if(mLocationClient.isConnected()){
            // A fresh request is built from the stored settings, so values set earlier through the
            // setters take effect here.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            mLocationRequest.setInterval(mPreferredInterval);
            mLocationRequest.setFastestInterval(mFastestInterval);
            mLocationRequest.setSmallestDisplacement(mSmallestDisplacement);

            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }

    }

    public void stopLocationUpdates(){
        // The flag is cleared even while disconnected, so a later onConnected will not register
        // updates.
        mUpdatesRequested = false;
        if(mLocationClient.isConnected())
            mLocationClient.removeLocationUpdates(this);
    }

    public void addLocationSubscriber(ILocationListener subscriber){
        // Duplicates are not checked, so a listener added twice receives each fix twice.
        mSubscribers.add(subscriber);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        if(mUpdatesRequested){
            // Builds the same request as startLocationUpdates; a change to the request settings
            // has to be made in both places.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(mPreferredInterval);
            mLocationRequest.setFastestInterval(mFastestInterval);
            mLocationRequest.setSmallestDisplacement(mSmallestDisplacement);

            mLocationClient.requestLocationUpdates(mLocationRequest, this);
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public Location getMyLocation() {

        //Make sure that if for some reason the getLastLocation is null
        //the last update will instead be our new location

        Location l = null;
        if(mLocationClient.isConnected())
            l = mLocationClient.getLastLocation();

        // Returns null when neither the client nor any earlier update has supplied a location.
        if(l == null)
            l = mCurrentLocation;

        mCurrentLocation = l;
        return mCurrentLocation;
    }

    protected void updateSubscribers(Location location){
        mCurrentLocation = location;
        for(ILocationListener sub : mSubscribers){
            sub.onLocationChanged(mCurrentLocation);
        }
    }

    public class TrackerSupportBinder extends Binder {
        /**
         * Gives bound clients the running service instance, so they can call its public methods
         * directly.
         */
        public TrackerSupportService getService() {
            return TrackerSupportService.this;
        }
    }
}
