/*
 * Builds a Directions query from two points and options, sends it as a GET through RestApiHelper
 * with ROUTES_PARSER, and turns the JSON answer into Route objects. Parsing runs top down:
 * ROUTES_PARSER checks the status and hands each route to parseRoute, which reads the first leg
 * and hands each step to parseStep, which recurses into nested steps. Every path, overview or
 * step, goes through decodePolyline. directionsUrl is a mutable static, so it can be reassigned
 * before a request to send queries elsewhere.
 */
package org.melvirex.amt.utils;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.melvirex.amt.models.Route;
import org.melvirex.amt.models.Step;
import org.privenor.resthelper.JSONManipolator;
import org.privenor.resthelper.RestApiHelper;

/**
 * Asks the Directions web service for the routes between two points and turns its answer into
 * Route and Step objects.
 */
public class GooglePathBuilder {

	/**
	 * Lowercased, the name is the "mode" query value; parseStep maps any travel_mode other than
	 * "TRANSIT" to WALKING.
	 */
	public enum TravelMode {
		WALKING, TRANSIT
	}

	/**
	 * Base URL of the Directions web service; the request goes to this URL plus "json".
	 */
	public static String directionsUrl = "https://maps.googleapis.com/maps/api/directions/";

	/**
	 * Shared and stateless, so one instance serves every call; a missing required key or malformed
	 * JSON makes handleObject throw JSONException.
	 */
	private static final JSONManipolator<ArrayList<Route>> ROUTES_PARSER = new JSONManipolator<ArrayList<Route>>() {
		@Override
		public ArrayList<Route> handleObject(String json) throws JSONException {
			JSONObject response = new JSONObject(json);
			ArrayList<Route> routes = new ArrayList<Route>(2);
			// Any status but "OK" gives an empty list, and so does a missing status, since
			// optString then yields "".
			if (!"OK".equals(response.optString("status")))
				return routes;
			JSONArray routesJson = response.getJSONArray("routes");
			for (int i = 0; i < routesJson.length(); i++)
				routes.add(parseRoute(routesJson.getJSONObject(i)));
			return routes;
		}
	};

	/**
	 * Departure and arrival times are in seconds since the epoch and are sent only when above 0.
	 * An error status or a failed request gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Route> getDirections(LatLng from, LatLng to, TravelMode mode, int departureTime,
			int arrivalTime, boolean alternatives) {
		// Name/value pairs alternate in one flat list, e.g. "origin", "38.1,13.3"; Locale.US keeps
		// the lowercased mode ASCII whatever the device locale.
		ArrayList<String> params = new ArrayList<String>(Arrays.asList("origin", from.latitude + "," + from.longitude,
				"destination", to.latitude + "," + to.longitude, "mode", mode.name().toLowerCase(Locale.US)));
		if (departureTime > 0)
			params.addAll(Arrays.asList("departure_time", String.valueOf(departureTime)));
		if (arrivalTime > 0)
			params.addAll(Arrays.asList("arrival_time", String.valueOf(arrivalTime)));
		if (alternatives)
			params.addAll(Arrays.asList("alternatives", "true"));

		// ArrayList.class is the raw type, hence the unchecked warning.
		ArrayList<Route> routes = RestApiHelper.jsonGetRequest(ROUTES_PARSER, ArrayList.class, directionsUrl, "json",
				params.toArray(new String[params.size()]));
		// A null result becomes an empty list, so callers never get null.
		return routes != null ? routes : new ArrayList<Route>();
	}

	private static Route parseRoute(JSONObject routeJson) throws JSONException {
		Route route = new Route();
		// optString keeps a missing summary as "".
		route.name = routeJson.optString("summary");
		route.overviewPath = decodePolyline(routeJson.getJSONObject("overview_polyline").getString("points"));
		// The same points, copied into an array for callers that take LatLng[].
		route.overviewPathArray = route.overviewPath.toArray(new LatLng[route.overviewPath.size()]);

		// Only legs[0] is read; getDirections sends no waypoints.
		JSONObject leg = routeJson.getJSONArray("legs").getJSONObject(0);
		// "value" is the number (metres, seconds); "text" is the service's readable form.
		route.distance = leg.getJSONObject("distance").getInt("value");
		route.descriptiveDistance = leg.getJSONObject("distance").getString("text");
		route.duration = leg.getJSONObject("duration").getInt("value");
		route.descriptiveDuration = leg.getJSONObject("duration").getString("text");
		route.departureName = leg.optString("start_address");
		route.arrivalName = leg.optString("end_address");
		// Only transit legs carry times.
		if (leg.has("departure_time"))
			route.departureTime = leg.getJSONObject("departure_time").getString("text");
		if (leg.has("arrival_time"))
			route.arrivalTime = leg.getJSONObject("arrival_time").getString("text");

		JSONArray steps = leg.getJSONArray("steps");
		for (int i = 0; i < steps.length(); i++)
			route.steps.add(parseStep(steps.getJSONObject(i)));
		return route;
	}

	private static Step parseStep(JSONObject stepJson) throws JSONException {
		Step step = new Step();
		step.travelMode = "TRANSIT".equals(stepJson.optString("travel_mode")) ? TravelMode.TRANSIT : TravelMode.WALKING;
		step.instruction = stepJson.optString("html_instructions");
		step.distance = stepJson.getJSONObject("distance").getInt("value");
		step.duration = stepJson.getJSONObject("duration").getInt("value");
		step.path = decodePolyline(stepJson.getJSONObject("polyline").getString("points"));

		// Only transit steps carry transit_details; inside it, any missing key but "color" throws.
		JSONObject transit = stepJson.optJSONObject("transit_details");
		if (transit != null) {
			step.departureName = transit.getJSONObject("departure_stop").getString("name");
			step.arrivalName = transit.getJSONObject("arrival_stop").getString("name");
			step.departureTime = transit.getJSONObject("departure_time").getString("text");
			step.arrivalTime = transit.getJSONObject("arrival_time").getString("text");
			step.numStops = transit.getInt("num_stops");
			JSONObject line = transit.getJSONObject("line");
			step.lineShortName = line.optString("short_name");
			// parseColor takes forms such as "#1e88e5"; with no "color" key the Step's own value
			// stays.
			if (line.has("color"))
				step.color = Color.parseColor(line.getString("color"));
		}

		// Nested steps, when present, are parsed with the same method, to whatever depth the JSON
		// has.
		JSONArray subSteps = stepJson.optJSONArray("steps");
		for (int i = 0; subSteps != null && i < subSteps.length(); i++)
			step.steps.add(parseStep(subSteps.getJSONObject(i)));
		return step;
	}

	/**
	 * Decodes the service's encoded polyline: each point is the change from the previous one in
	 * 1e-5 degrees, latitude then longitude, in 5-bit chunks offset by 63.
	 */
	private static ArrayList<LatLng> decodePolyline(String encoded) {
		ArrayList<LatLng> path = new ArrayList<LatLng>();
		// index runs across the whole string, through both values of each point in turn.
		int index = 0;
		// Running totals in 1e-5 degrees, latitude then longitude; each decoded value is added as
		// a delta.
		int[] coordinates = new int[2];
		while (index < encoded.length()) {
			for (int k = 0; k < 2; k++) {
				int shift = 0, result = 0, b;
				do {
					// A chunk of 0x20 or more has its continuation bit set, so the loop reads
					// another; a string that ends mid-value makes charAt throw.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// The low bit is the sign: "A" gives 2, so +1; "@" gives 1, so ~0 = -1.
				coordinates[k] += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			// E.g. "AA" alone decodes to one point at (0.00001, 0.00001).
			path.add(new LatLng(coordinates[0] / 1e5, coordinates[1] / 1e5));
		}
		return path;
	}
}
