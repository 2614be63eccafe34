/*
 * Declares a single callback that takes an updated Location.
 */
package org.melvirex.amt.interfaces;

import android.location.Location;

public interface ILocationListener {
	public void onLocationChanged(Location location);

}
