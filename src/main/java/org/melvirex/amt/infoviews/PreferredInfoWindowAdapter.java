/*
 * Builds one info-window view at construction and refills its title and snippet for each marker
 * that is shown. The view is shared across calls, so it always reflects the last marker passed in.
 */
package org.melvirex.amt.infoviews;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.push.amt.R;

/** Info window adapter showing the title and snippet of a preferred place */
public class PreferredInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final View mView;

	public PreferredInfoWindowAdapter(LayoutInflater inflater) {

		this.mView = inflater.inflate(R.layout.info_window_preferred_place,
				null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// The map calls this only when getInfoWindow returns null, and this adapter's
		// getInfoWindow always returns a view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		final TextView title = ((TextView) mView
				.findViewById(R.id.text_view_info_window_bookmark_title));
		final TextView snippet = ((TextView) mView
				.findViewById(R.id.text_view_info_window_bookmark_subtitle));

		title.setText(marker.getTitle());
		snippet.setText(marker.getSnippet());

		return mView;
	}
}
