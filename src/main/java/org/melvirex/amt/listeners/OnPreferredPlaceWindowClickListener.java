/*
 * When an info window is clicked, compares the marker position with the stored preferred places.
 * If the place is new, it asks for a name and saves the place; otherwise it shows an already-added
 * toast. Saving adds the place to the fragment's preferred-places provider and then serializes it
 * with SavedPlacesSerializer. Two points count as the same place when both latitude and longitude
 * differ by less than 0.00001 degrees.
 */
package org.melvirex.amt.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.push.amt.R;

import java.util.ArrayList;

import org.melvirex.amt.MapFragment;
import org.melvirex.amt.interfaces.IMapDrawable;
import org.melvirex.amt.models.SavedPlace;
import org.melvirex.amt.utils.SavedPlacesSerializer;

public class OnPreferredPlaceWindowClickListener implements
		GoogleMap.OnInfoWindowClickListener {

	private final MapFragment mMapFragment;

	public OnPreferredPlaceWindowClickListener(MapFragment mapFragment) {
		this.mMapFragment = mapFragment;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// The application context serves the toasts, string lookups and serializer, which do not
		// need an activity window.
		final Context context = mMapFragment.getActivity()
				.getApplicationContext();

		// if check distance returns true, than either there is no duplicate or
		// no place preferred at all, so save it
		if (checkDistance(marker.getPosition()))
			// ask for a name and add the place as a preferred place.
			showAndSavePreferredPlace(context, marker);
		// otherwise notify the user that this place is already added
		else
			Toast.makeText(context,
					context.getResources().getString(R.string.preferred_place_already_add), Toast.LENGTH_LONG)
					.show();
	}

	private void showAndSavePreferredPlace(final Context context,
			final Marker marker) {

		// Created before the dialog is shown but filled in only when the user presses OK, so
		// cancelling leaves nothing stored.
		final SavedPlace savedPlace = new SavedPlace();

		// The dialog is built on the activity, because Android dialogs need an activity window to
		// attach to.
		AlertDialog.Builder alert = new AlertDialog.Builder(
				mMapFragment.getActivity());

		alert.setTitle("Save this place to preferred");
		final EditText input = new EditText(mMapFragment.getActivity());

		input.setInputType(InputType.TYPE_CLASS_TEXT);
		alert.setView(input);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// The info window is closed before saving so the marker does not keep showing the
				// prompt's origin.
				marker.hideInfoWindow();

				savedPlace.position = marker.getPosition();
				// Math.random() lies in [0, 1), so after truncation the id falls between 0 and
				// 9998.
				savedPlace.id = (int) (Math.random() * 9999);
				savedPlace.name = input.getText().toString();

				// The place goes to the in-memory provider first, so a later checkDistance call
				// sees it even before serialization finishes.
				mMapFragment.getPreferredPlacesProvider().addSavedPlace(
						savedPlace);

				// finally serialize the preferred place
				SavedPlacesSerializer.serializePreferredPlace(context,
						savedPlace);

				Toast.makeText(context,
						context.getResources().getString(R.string.place_saved),
						Toast.LENGTH_LONG).show();
			}
		});

		alert.setNegativeButton(context.getResources()
				.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						marker.hideInfoWindow();
						dialog.cancel();
					}
				});

		alert.show();
	}

	/**
	 * Returns true when no stored place lies within tolerance on both axes. An empty provider list
	 * also gives true.
	 */
	private boolean checkDistance(LatLng targetPoint) {
		// iterate through the stored places and return false if a similar point
		// has been found
		boolean result = false;

		ArrayList<IMapDrawable> preferredPlaces = mMapFragment
				.getPreferredPlacesProvider().getMapDrawables();

		for (IMapDrawable preferredPlace : preferredPlaces) {
			Log.v(">>",
					">> "
							+ measureDistance(targetPoint.latitude,
									preferredPlace.getPosition().latitude));
			// For example, a target at latitude 45.000005 and a stored place at 45.0 differ by
			// 0.000005, which is under the limit. If the longitudes are just as close, the method
			// returns false and the place is treated as a duplicate.
			if (measureDistance(targetPoint.latitude,
					preferredPlace.getPosition().latitude) < 0.00001
					&& measureDistance(targetPoint.longitude,
							preferredPlace.getPosition().longitude) < 0.00001)
				return result;
		}
		
		result = true;
		return result;
	}

	private double measureDistance(double i, double j) {
		// The square root of the square is the absolute difference; for example, i=1.5 and j=2.0
		// give 0.5.
		double result = Math.sqrt((i - j) * (i - j));
		return result;
	}

}
