/*
 * Converts a JSON response string into a caller-chosen result object.
 */
package org.privenor.resthelper;

import org.json.JSONException;

public interface JSONManipolator<T>
{
	public T handleObject(String json) throws JSONException;
	
}
