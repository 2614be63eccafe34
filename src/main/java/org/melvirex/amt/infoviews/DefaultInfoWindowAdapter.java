/*
 * Supplies one view, inflated once, as the whole info window for any marker and writes the marker
 * title into it. Because getInfoWindow always returns that view, the map never falls back to
 * getInfoContents.
 */
package org.melvirex.amt.infoviews;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.push.amt.R;

public class DefaultInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	/**
	 * Created once in the constructor and reused for every marker, so each call overwrites the
	 * title left by the previous marker.
	 */
	private final View mView;

	public DefaultInfoWindowAdapter(LayoutInflater inflater) {

		// Inflated without a parent, because the map takes the returned view and draws it itself.
		this.mView = inflater.inflate(R.layout.info_window_default, null);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		final TextView title = ((TextView) mView
				.findViewById(R.id.text_view_default_info_window_bookmark_title));
		final TextView snippet = ((TextView) mView
				.findViewById(R.id.text_view_default_info_window_bookmark_subtitle));

		title.setText(marker.getTitle());
		if (marker.getSnippet() != null) {
			snippet.setVisibility(View.VISIBLE);
		} else {
			snippet.setVisibility(View.GONE);
		}

		snippet.setVisibility(View.GONE);
		return mView;
	}
}
