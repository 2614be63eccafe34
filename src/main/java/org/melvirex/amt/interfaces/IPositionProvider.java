/*
 * Exposes the current device Location through a single getter.
 */
package org.melvirex.amt.interfaces;

import android.location.Location;

public interface IPositionProvider {
	public Location getMyLocation();
}
