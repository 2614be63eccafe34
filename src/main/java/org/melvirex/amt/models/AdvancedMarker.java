/*
 * Ties a map Marker to the IMapDrawable it shows and to the MapFragment that draws it. Each show
 * method first calls the fragment's handler for one kind of info window, then opens the marker's
 * window. This way the fragment has been told which kind to use before the window opens.
 */
package org.melvirex.amt.models;

import com.google.android.gms.maps.model.Marker;

import org.melvirex.amt.MapFragment;
import org.melvirex.amt.interfaces.IMapDrawable;

public class AdvancedMarker {
	
    private final Marker mMarker;
    private final MapFragment mMapFragment;
    private final IMapDrawable mMapDrawable;
    
    public AdvancedMarker(Marker marker, IMapDrawable mapDrawable, MapFragment mapFragment){
        this.mMarker = marker;
        this.mMapFragment = mapFragment;
        this.mMapDrawable = mapDrawable;
    }

    public void showPreferredWindow(){
    	mMapFragment.showAndHandlePreferredInfoWindow();
    	mMarker.showInfoWindow();
    }
    
    public void showDefaultWindow(){
    	mMapFragment.showAndHandleDefaultInfoWindow();
    	mMarker.showInfoWindow();
    }
    
    public Marker getMarker() {
        return mMarker;
    }

	public IMapDrawable getMapDrawable() {
		return mMapDrawable;
	}
    
    
    
}
