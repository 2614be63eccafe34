/*
 * Groups map drawables; on a marker click the drawables are scanned for a UUID match.
 */
package org.melvirex.amt.interfaces;

import java.util.ArrayList;

public interface IMapCluster {
	public ArrayList<IMapDrawable> getMapDrawables();

}
