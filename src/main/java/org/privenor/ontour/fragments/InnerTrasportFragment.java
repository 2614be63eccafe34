/*
 * Displays one transport choice as an icon and a label, picked by the integer stored under
 * TRANSPORT_TYPE_KEY in the fragment arguments; TransportsPickerFragment creates these pages
 * through setupFragment.
 */
package org.privenor.ontour.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.privenor.ontour.R;

public class InnerTrasportFragment extends Fragment {
	/**
	 * WALK, BIKE and BUS match the page positions 0, 1 and 2 that TransportsPickerFragment maps to
	 * them.
	 */
	public static final int WALK = 0;
	public static final int BIKE = 1;
	public static final int BUS = 2;
	public static final String TRANSPORT_TYPE_KEY = "transport-type";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before the view is created; a bundle without the key yields 0,
		// which selects WALK.
		int imageType = getArguments().getInt(TRANSPORT_TYPE_KEY);
		
		View view = inflater.inflate(R.layout.fragment_transports_inner, null);

		/**
		 * select the inner view type
		 */
		ImageView transportImageView = (ImageView) view.findViewById(R.id.image_view_inner_trasport);
		TextView transportType = (TextView) view.findViewById(R.id.text_view_inner_transport_type);
		
		// A value outside 0 to 2 leaves the image and text as the layout defines them.
		switch(imageType){
			case WALK:
				transportImageView.setImageResource(R.drawable.ic_dialog_walk);
				transportType.setText("A piedi");
			break;
			
			case BIKE:
				transportImageView.setImageResource(R.drawable.ic_dialog_bike);
				transportType.setText("Bicicletta");
			break;
			
			case BUS:
				transportImageView.setImageResource(R.drawable.ic_bike);
				transportType.setText("In Autobus");
			break;
		}
		
		return view;
	}
}
