/*
 * Supplies map drawables as one flat list or as clusters looked up by index or position, and
 * reports whether it is enabled.
 */
package org.melvirex.amt.interfaces;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface IMapDrawableProvider {
	public ArrayList<IMapDrawable> getMapDrawables();

	public IMapCluster getDrawableAt(int index);

	public IMapCluster getDrawableClusterFromPosition(LatLng position);

	public boolean isEnabled();

}
