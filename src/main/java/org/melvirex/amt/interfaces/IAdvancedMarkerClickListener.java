/*
 * Receives an AdvancedMarker that the delegate click listener builds on every marker click.
 */
package org.melvirex.amt.interfaces;

import org.melvirex.amt.models.AdvancedMarker;

public interface IAdvancedMarkerClickListener {
	public void onAdvancedMarkerClick(AdvancedMarker marker);

}
