/*
 * Declares one callback that takes a status text string.
 */
package org.melvirex.amt.interfaces;

public interface IDrawableProviderCallback {
	public void requestStatusUpdate(String status);

}
