/*
 * Abstract base that turns the IMapDrawable getters into abstract ones, so each subclass has to
 * supply the marker icon, position, name, snippet, UUID and numeric ID.
 */
package org.melvirex.amt.models;

import com.google.android.gms.maps.model.LatLng;

import org.melvirex.amt.interfaces.IMapDrawable;

public abstract class MapDrawable implements IMapDrawable{
	
	@Override
	public abstract int getMarkerResource();
	@Override
	public abstract LatLng getPosition();
	@Override
	public abstract String getName();
	@Override
	public abstract String getSnippet();
	@Override
	public abstract String getUUID();
	@Override
	public abstract int getID();
}
