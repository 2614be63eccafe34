/*
 * One leg of a route, either walking or transit, holding times, stop names, line name, color, stop
 * count, an optional point path and nested sub-steps. toJson and fromJson round-trip it, and
 * sub-steps go through the same two methods recursively. The path is stored as two parallel
 * arrays, one of latitudes and one of longitudes.
 */
package org.melvirex.amt.models;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvirex.amt.utils.GooglePathBuilder;

public class Step{

	private static final String IS_WALKING_TAG = "isWalking";
	private static final String INSTRUCTION_TAG = "instruction";
	private static final String LINE_SHORT_NAME_TAG = "lineShortName";
	private static final String DEPARTURE_NAME_TAG = "departureName";
	private static final String ARRIVAL_NAME_TAG = "arrivalName";
	private static final String COLOR_TAG = "color";
	private static final String DURATION_TAG = "duration";
	private static final String DISTANCE_TAG = "distance";
	private static final String NUM_STOPS_TAG = "numStops";
	private static final String ARRIVAL_TIME_TAG = "arrivalTime";
	private static final String DEPARTURE_TIME_TAG = "departureTime";
	private static final String PATH_LATS_TAG = "path_lats";
	private static final String PATH_LNGS_TAG = "path_lngs";
	private static final String STEPS_TAG = "steps";

	public GooglePathBuilder.TravelMode travelMode;
    public String instruction;
    public int duration;
    public int distance;
    public ArrayList<LatLng> path;
    public String arrivalTime;
    public String departureTime;
    public String departureName;
    public String arrivalName;
    public int color;
    public int numStops;
    public ArrayList<Step> steps;
    public String lineShortName;
	
	public Step(){
		steps = new ArrayList<Step>(5);
		travelMode = GooglePathBuilder.TravelMode.WALKING;
		// Default leg color, kept unless fromJson reads a stored one.
		color = Color.rgb(249, 178, 52);
	}
	
    public JSONObject toJson(){
		JSONObject routeJson = new JSONObject();
		JSONArray stepJson = new JSONArray();
		JSONArray pathLatsArray = new JSONArray();
		JSONArray pathLngsArray = new JSONArray();
		
		try {
			routeJson.put(COLOR_TAG, color);
			routeJson.put(DURATION_TAG, duration);
			routeJson.put(DISTANCE_TAG, distance);
			routeJson.put(NUM_STOPS_TAG, numStops);
			routeJson.put(ARRIVAL_TIME_TAG, arrivalTime);
			routeJson.put(ARRIVAL_NAME_TAG, arrivalName);
			routeJson.put(DEPARTURE_TIME_TAG, departureTime);
			routeJson.put(DEPARTURE_NAME_TAG, departureName);
			routeJson.put(LINE_SHORT_NAME_TAG, lineShortName);
			routeJson.put(INSTRUCTION_TAG, instruction);
			// Only a boolean is saved, so TRANSIT is written as false and read back as TRANSIT.
			// Any other mode that is not WALKING also comes back as TRANSIT.
			routeJson.put(IS_WALKING_TAG, travelMode.equals(GooglePathBuilder.TravelMode.WALKING));
			
			// With no path both array keys are left out, and fromJson then leaves its own path
			// unchanged.
			if(path != null){
				for(LatLng p : path){
					// Latitude and longitude are appended at the same index, so entry i of each
					// array together forms point i.
					pathLatsArray.put(p.latitude);
					pathLngsArray.put(p.longitude);
				}
				
				routeJson.put(PATH_LATS_TAG, pathLatsArray);
				routeJson.put(PATH_LNGS_TAG, pathLngsArray);
			}
			
			if(steps != null){
				for(Step r : steps)
					stepJson.put(r.toJson());
				routeJson.put(STEPS_TAG, stepJson);
			}

			
		
		}catch (JSONException e) {
			e.printStackTrace();
		};
		
		return routeJson;
	}
	
	public void fromJson(String jsonString){
		try {
			JSONObject routeJson = new JSONObject(jsonString);
			
			// These four ints are required. A missing one stops parsing there and leaves every
			// later field untouched; the exception is printed, not rethrown.
			color = routeJson.getInt(COLOR_TAG);
			duration = routeJson.getInt(DURATION_TAG);
			distance = routeJson.getInt(DISTANCE_TAG);
			numStops = routeJson.getInt(NUM_STOPS_TAG);
			arrivalName = routeJson.optString(ARRIVAL_NAME_TAG,"");
			departureName = routeJson.optString(DEPARTURE_NAME_TAG,"");
			arrivalTime = routeJson.optString(ARRIVAL_TIME_TAG,"");
			departureTime = routeJson.optString(DEPARTURE_TIME_TAG,"");
			lineShortName = routeJson.optString(LINE_SHORT_NAME_TAG,"");
			instruction = routeJson.optString(INSTRUCTION_TAG,"");

			// optBoolean returns false when the key is absent, so a step without the flag becomes
			// TRANSIT.
			boolean isWalking = routeJson.optBoolean(IS_WALKING_TAG);
			travelMode = (isWalking) ? GooglePathBuilder.TravelMode.WALKING : GooglePathBuilder.TravelMode.TRANSIT;
			
			JSONArray pathLatsArray = routeJson.optJSONArray(PATH_LATS_TAG);
			JSONArray pathLngsArray = routeJson.optJSONArray(PATH_LNGS_TAG);
			
			if(pathLatsArray != null){
				// Replaces any existing path, sized by the latitude count. The longitude array
				// must have at least as many entries.
				path = new ArrayList<LatLng>(pathLatsArray.length());
				for(int ii=0; ii<pathLatsArray.length();ii++){
					path.add(new LatLng(pathLatsArray.getDouble(ii), pathLngsArray.getDouble(ii)));
				}
			}
			
			JSONArray stepJson = routeJson.optJSONArray(STEPS_TAG);
			if (stepJson != null){
				for (int ii = 0; ii < stepJson.length(); ii++) {
					Step step = new Step();
					step.fromJson(stepJson.get(ii).toString());
					// Sub-steps are appended to the current list, not swapped in for it.
					steps.add(step);
				}
			}
			
		
		}catch (JSONException e) {
			e.printStackTrace();
		};
	}
    
}
