/*
 * Describes an item that can be drawn on the map: its identifiers, label text, position,
 * visibility flag and marker image resource; click handling matches getUUID against the marker
 * snippet.
 */
package org.melvirex.amt.interfaces;

import com.google.android.gms.maps.model.LatLng;

public interface IMapDrawable {
	public String getUUID();

	public String getName();

	public String getSnippet();

	public LatLng getPosition();

	public boolean isVisibile();

	public void setVisibility(boolean visibility);

	public int getID();

	public int getMarkerResource();
}
