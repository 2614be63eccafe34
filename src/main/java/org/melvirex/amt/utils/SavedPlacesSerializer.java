/*
 * Converts between SavedPlace objects and the JSON strings the app's Serializer stores: reading
 * builds a SavedPlace from each string, writing stores one place's JSON.
 */
package org.melvirex.amt.utils;

import android.content.Context;

import java.util.ArrayList;

import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.models.SavedPlace;
import org.privenor.ontour.utils.Serializer;

/**
 * Saved places on disk, one JSON file per place id, through the app's Serializer.
 */
public class SavedPlacesSerializer {

	public static ArrayList<IMapDrawable> getSerializedSavedPlaces(Context context) {
		ArrayList<IMapDrawable> savedPlaces = new ArrayList<IMapDrawable>();
		// Order follows what Serializer returns; each string fills a fresh SavedPlace through
		// fromJson.
		for (String json : Serializer.getSerializedSavedPlaces(context)) {
			SavedPlace savedPlace = new SavedPlace();
			savedPlace.fromJson(json);
			savedPlaces.add(savedPlace);
		}
		return savedPlaces;
	}

	public static void serializePreferredPlace(Context context, SavedPlace savedPlace) {
		// The id, as a decimal string, names the entry.
		Serializer.serializePreferredPlace(context, savedPlace.toJson().toString(), String.valueOf(savedPlace.id));
	}
}
