/*
 * Converts a raw response InputStream into a caller-chosen result object.
 */
package org.privenor.resthelper;

import java.io.InputStream;

import org.json.JSONException;

public interface StreamManipolator<T>
{
	public T handleStream(InputStream stream) throws JSONException;
}
