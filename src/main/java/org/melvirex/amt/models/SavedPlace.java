/*
 * A bookmarked map location that implements IMapDrawable with a fixed marker icon and snippet.
 * toJson stores the position as two separate numbers, latitude and longitude, beside name and id.
 * fromJson rebuilds the LatLng from those two numbers.
 */
package org.melvirex.amt.models;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.push.amt.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.melvirex.amt.interfaces.IMapDrawable;

public class SavedPlace implements IMapDrawable {

    private static final String TAG = "SAVED PLACE";
	public LatLng position;
	public int id;
	public String name;
	
	public SavedPlace(){
		// Used as the label until a caller or fromJson assigns a real name.
		name = "Bookmark";
	}

	@Override
	public int getMarkerResource() {
		return R.drawable.ic_saved_place;
	}

	@Override
	public LatLng getPosition() {
		return position;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSnippet() {
		return "Bookmark";
	}

	@Override
	public boolean isVisibile() {
		// Always visible; setVisibility below ignores its argument.
		return true;
	}

	@Override
	public void setVisibility(boolean visibility) {
		
	}

	@Override
	public String getUUID() {
		return null;
	}

	@Override
	public int getID() {
		return id;
	}
    
    public JSONObject toJson(){
    	JSONObject savedPlaceJson = new JSONObject();
		try {
			// position must be set before this call; a null position throws NullPointerException,
			// which the JSONException handler does not catch.
			savedPlaceJson.put("positionLat", position.latitude);
			savedPlaceJson.put("positionLng", position.longitude);
			savedPlaceJson.put("name", name);
			savedPlaceJson.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		};
		
		return savedPlaceJson;
    }
    
    public void fromJson(String savedPlaceJsonString){
    	try {
    		// Fields are assigned in order and the first missing key stops parsing. For example, a
    		// missing "positionLat" leaves id and name updated but position unchanged.
    		JSONObject savedPlaceJson = new JSONObject(savedPlaceJsonString);
			id = savedPlaceJson.getInt("id");
			name = savedPlaceJson.getString("name");
			
			double lat = savedPlaceJson.getDouble("positionLat");
			double lng = savedPlaceJson.getDouble("positionLng");
			
			position = new LatLng(lat, lng);
		}catch (JSONException e) {
			Log.e(TAG, e.toString());
		};
		
    }

}
