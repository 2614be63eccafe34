/*
 * Holds the map camera position, zoom and my-location display settings as public fields.
 */
package org.melvirex.amt;

public final class MapFragmentConfiguration {
	public double cameraLatitude;
	public double cameraLongitude;
	public float cameraZoom;
	public boolean isMyLocationVisible;
	public int myLocationTopMargin;
}
