/*
 * Handles marker clicks on a Google Map. It looks in the fragment's visible cluster for the
 * drawable whose UUID equals the marker snippet, centers the map on the marker, and passes one
 * AdvancedMarker to every subscriber. The subscriber list is kept by reference, and the setter can
 * swap it for another list.
 */
package org.melvirex.amt.listeners;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import org.melvirex.amt.MapFragment;
import org.melvirex.amt.interfaces.IAdvancedMarkerClickListener;
import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.models.AdvancedMarker;

public class DelegateAdvancedMarkerClickListener implements GoogleMap.OnMarkerClickListener {
	
	private final MapFragment mMapFragment;
	/**
	 * Stored as given, not copied, so changes the caller makes to this list affect later clicks.
	 */
	private ArrayList<IAdvancedMarkerClickListener> mAdvancedMarkerClickSubscribers;

	
	public DelegateAdvancedMarkerClickListener(MapFragment mapFragment,
			ArrayList<IAdvancedMarkerClickListener> advancedMarkerClickSubscribers) {
		this.mMapFragment = mapFragment;
		this.mAdvancedMarkerClickSubscribers = advancedMarkerClickSubscribers;
	}
	
	public void setAdvancedMarkerClickSubscribers(ArrayList<IAdvancedMarkerClickListener> advancedMarkerClickSubscribers){
		mAdvancedMarkerClickSubscribers = advancedMarkerClickSubscribers;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		
		IMapDrawable currentDrawable = null;
		
		// Find the drawable of the visible cluster whose UUID matches the marker snippet
		if(mMapFragment.mVisibleCluster!=null){
			ArrayList<IMapDrawable> mapDrawables = mMapFragment.mVisibleCluster.getMapDrawables();
			
			for(IMapDrawable mapDrawable : mapDrawables){
				// The loop does not stop at a match, so if several drawables share a UUID the last
				// one wins. With no match, or with no visible cluster, subscribers receive a null
				// drawable.
				if(mapDrawable.getUUID()!=null && mapDrawable.getUUID().equals(marker.getSnippet()))
					currentDrawable = mapDrawable;
			}
		}
		
		// animate to location
		mMapFragment.centerOn(marker.getPosition());

		// update all subscribers
		updateSubscribers(marker, currentDrawable);
		
		// Returning false lets the map still run its default click handling as well.
		return false;
	}
	
	private void updateSubscribers(Marker marker, IMapDrawable mapDrawable){
		AdvancedMarker advancedMarker = new AdvancedMarker(marker, mapDrawable, mMapFragment);
		// The list must be non-null. Subscribers are notified in list order and all share the same
		// AdvancedMarker instance.
		for(IAdvancedMarkerClickListener subscriber : mAdvancedMarkerClickSubscribers){
			subscriber.onAdvancedMarkerClick(advancedMarker);
		}
	}
	
	
}
