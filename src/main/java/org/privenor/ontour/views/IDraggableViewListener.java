/*
 * Callbacks DraggableView fires when a released drag snaps the panel open or closed.
 */
package org.privenor.ontour.views;

public interface IDraggableViewListener {
	public void onDraggableOpen();
	public void onDraggableClosed();
}
