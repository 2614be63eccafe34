/*
 * Builds the nearest-sites view: a label drawn in a condensed light font loaded from the app
 * assets, and a location icon that starts rotating as soon as the view is built.
 */
package org.privenor.ontour.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import org.privenor.ontour.R;

public class NearestSitesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nearest_sites, null);
		
		/**
		 * set font style to a TextView object
		 */
		Typeface customTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "robotocondensed-light.ttf");
		// The typeface is loaded from assets again on every view creation and applied only to this
		// label.
		TextView nearToPosition = (TextView) view.findViewById(R.id.text_view_near_to_current_position);
		nearToPosition.setTypeface(customTypeface);
		
		/**
		 * start the rotation animation on the location image view
		 */
		Animation animation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate_around_center);
		// The rotation runs as the animation resource defines it, and nothing here stops it; the
		// field keeps the animated view after onCreateView returns.
		mImageViewLocation = (ImageView) view.findViewById(R.id.image_view_location);
		mImageViewLocation.startAnimation(animation);
		
		return view;
	}

	private ImageView mImageViewLocation;
}
