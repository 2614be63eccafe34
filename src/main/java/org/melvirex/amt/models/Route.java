/*
 * Holds the summary of one journey and its ordered list of Step objects, and converts both to and
 * from JSON for storage. toJson writes the scalar fields, then each step's own JSON, into a
 * "steps" array. fromJson reads the same keys back, parses each array entry through Step.fromJson,
 * and marks the route as restored. The overview path, its array form and overviewColor are not
 * written, so a restored route has no path and keeps the default color until someone sets them.
 */
package org.melvirex.amt.models;

import android.graphics.Color;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Route{

    private static final String DURATION_TAG = "duration";
    private static final String DISTANCE_TAG = "distance";
    private static final String NAME_TAG = "name";
    private static final String STEPS_TAG = "steps";
    private static final String ARRIVAL_NAME_TAG = "arrivalName";
    private static final String DEPARTURE_NAME_TAG = "departureName";
    private static final String ARRIVAL_TIME_TAG = "arrivalTime";
    private static final String DEPARTURE_TIME_TAG = "departureTime";
    private static final String DESCRIPTIVE_DURATION_TAG = "descriptiveDuration";
    private static final String DESCRIPTIVE_DISTANCE_TAG = "descriptiveDistance";
    private static final String TAG = "ROUTE";
    
    public String name;
    public String descriptiveDuration;
    public String descriptiveDistance;
    public int duration;
    public int distance;
    public String departureTime;
    public String arrivalTime;
    public ArrayList<Step> steps;
    public String departureName;
    public String arrivalName;
    public List<LatLng> overviewPath;
    public LatLng[] overviewPathArray;
    public int overviewColor;
    /**
     * False on a new route; fromJson sets it to true once duration and distance have parsed.
     */
    public boolean isRestoredFromDisk;
    
    public Route(){
    	// Five is only a starting capacity; the list grows as fromJson appends steps.
    	steps = new ArrayList<Step>(5);
    	name = "";
    	departureTime = "";
    	arrivalTime = "";
    	isRestoredFromDisk = false;
    	// Default color; toJson does not save it, so restored routes also come back red.
    	overviewColor = Color.RED;
    }
    
    /**
     * A JSONException is printed and not rethrown, so callers still get a non-null, possibly
     * partial object.
     */
    public JSONObject toJson() {
    	JSONObject route = new JSONObject();
    	JSONArray stepsToSave = new JSONArray();
    	try {
			route.put(NAME_TAG, name);
			route.put(DESCRIPTIVE_DURATION_TAG, descriptiveDuration);
			route.put(DESCRIPTIVE_DISTANCE_TAG, descriptiveDistance);
			route.put(DURATION_TAG, duration);
			route.put(DISTANCE_TAG, distance);
			route.put(DEPARTURE_TIME_TAG, departureTime);
			route.put(ARRIVAL_TIME_TAG, arrivalTime);
			route.put(DEPARTURE_NAME_TAG, departureName);
			route.put(ARRIVAL_NAME_TAG, arrivalName);
			
			// Each step serialises its own sub-steps recursively, and list order is kept, so
			// fromJson rebuilds the same sequence.
			for(Step s : steps)
				stepsToSave.put(s.toJson());
			route.put(STEPS_TAG, stepsToSave);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return route;
    }
    
    /**
     * Null input leaves the route unchanged. The text fields default to "" when absent, as toJson
     * leaves out those that are null. A missing duration or distance, or one that is not an int,
     * stops parsing at that key and logs it. Fields assigned before that point keep their new
     * values. Parsed steps are appended to the existing list, not swapped in for it.
     */
    public void fromJson(String json){
    	try {
    		if(json!=null){
    			JSONObject routeJson = new JSONObject(json);
    			
    			name = routeJson.optString(NAME_TAG, "");
    			departureName = routeJson.optString(DEPARTURE_NAME_TAG, "");
    			arrivalName = routeJson.optString(ARRIVAL_NAME_TAG, "");
    			descriptiveDuration = routeJson.optString(DESCRIPTIVE_DURATION_TAG, "");
    			descriptiveDistance = routeJson.optString(DESCRIPTIVE_DISTANCE_TAG, "");
    			duration = routeJson.getInt(DURATION_TAG);
    			distance = routeJson.getInt(DISTANCE_TAG);
    			departureTime = routeJson.optString(DEPARTURE_TIME_TAG, "");
    			arrivalTime = routeJson.optString(ARRIVAL_TIME_TAG, "");
    			// Set only after duration and distance have parsed.
    			isRestoredFromDisk = true;
	
    			JSONArray stepsJson = routeJson.optJSONArray(STEPS_TAG);
    			if (stepsJson != null){
    				for (int ii = 0; ii < stepsJson.length(); ii++) {
    					Step step = new Step();
    					// Step.fromJson catches its own parse errors, so a malformed entry is
    					// still appended with whatever fields it managed to set.
    					step.fromJson(stepsJson.get(ii).toString());
    					
    					steps.add(step);
    				}
    			}
    		}
    		
    	} catch (JSONException e) {
    		Log.e(TAG, e.toString());
    	}
    }
    
}
