/*
 * Serves a list of saved places as a map drawable provider. It is always enabled, and any position
 * maps to one cluster holding the whole list. Places can be added one by one, skipping nulls, or
 * the whole list can be replaced.
 */
package org.melvirex.amt.providers;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.melvirex.amt.interfaces.IMapCluster;
import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.interfaces.IMapDrawableProvider;
import org.melvirex.amt.models.SavedPlace;

public class SavedPlacesProvider implements IMapDrawableProvider {

    private ArrayList<IMapDrawable> mSavedPlaces = new ArrayList<IMapDrawable>();
	
	public SavedPlacesProvider(){
	}

	public void addSavedPlace(SavedPlace savedPlace){
		if(savedPlace != null)
			mSavedPlaces.add(savedPlace);
	}
	
	public void setSavedPlacesArray(ArrayList<IMapDrawable> savePlaces){
		// Stores the caller's list itself, not a copy, so later changes the caller makes show up
		// here.
		mSavedPlaces = savePlaces;
	}
	
	@Override
    public boolean isEnabled() {
        return true;
    }
	
	@Override
	public ArrayList<IMapDrawable> getMapDrawables() {
		return mSavedPlaces;
	}

	@Override
	public IMapCluster getDrawableClusterFromPosition(LatLng position) {
		// The anonymous cluster reads mSavedPlaces each time it is asked, so it sees a list set
		// later through setSavedPlacesArray. The position argument is not used.
		IMapCluster savedPlacesCluster = new IMapCluster(){

			@Override
			public ArrayList<IMapDrawable> getMapDrawables() {
				return mSavedPlaces;
			}};
		
		return savedPlacesCluster;
	}

	@Override
	public IMapCluster getDrawableAt(int index) {
		// Returns null for every index.
		return null;
	}

}
