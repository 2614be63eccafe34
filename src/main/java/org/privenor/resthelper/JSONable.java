/*
 * Lets an object write itself to, and fill itself from, a JSONObject.
 */
package org.privenor.resthelper;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONable 
{
	public JSONObject toJSONObject() throws JSONException;
	void fromJSONObject(JSONObject obj) throws JSONException;
}
