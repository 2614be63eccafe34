/*
 * Summarizes the tour settings held in Detour.settings as text and an icon: start location, start
 * time, chosen categories and transport. onCreateView only inflates the layout, and the labels are
 * filled when the host calls requestUIUpdate. That call must come after the view exists, because
 * it looks its views up in mView.
 */
package org.privenor.ontour.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.privenor.ontour.Detour;
import org.privenor.ontour.R;

public class TourParametersInnerFragment extends Fragment {
	
	private static final int MIN_CATEGORIES_DISPLAYABLE = 5;
	private View mView = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_inner_tour_parameters, null);
		return mView;
	}
	
	public void requestUIUpdate(){
		TextView locationLabel = (TextView)  mView.findViewById(R.id.text_view_choose_location);
		TextView whenLabel = (TextView)  mView.findViewById(R.id.text_view_show_picked_hour);
		TextView categoryLabel = (TextView)  mView.findViewById(R.id.text_view_choose_category);
		TextView transportLabel = (TextView)  mView.findViewById(R.id.text_view_choose_transport);
		ImageView transportImage = (ImageView)  mView.findViewById(R.id.image_view_choose_transport);
		
		String buffer = "";
		boolean allSites = true;
		
		// update the UI
		if(Detour.settings.isLocationOverride)
			locationLabel.setText(R.string.start_from_user_defined);
		else
			locationLabel.setText(R.string.start_from_gps);
		
		// A time of 0:00 means now, matching how SitesToVisitFragment treats those values.
		if(Detour.settings.currentHour == Detour.settings.currentMinute && Detour.settings.currentHour == 0)
			whenLabel.setText(getResources().getString(R.string.now));
		else
			whenLabel.setText("alle " + Detour.addZeroIfNeeds(Detour.settings.currentHour) + ":" + Detour.addZeroIfNeeds(Detour.settings.currentMinute));
		
		/**
		 * update the list of selected categories
		 */
		/**
		 * add "..." once the maximum number of displayable categories is reached
		 */
		int counter = 0;
		// Up to MIN_CATEGORIES_DISPLAYABLE selected names are joined with " | ". With seven
		// selected, the first five names are listed and "..." is added, and the same happens with
		// exactly five selected because the check is counter >= 5.
		if(Detour.settings.categories != null){
			for(int i = 0; i < Detour.settings.categories.length; i++){
				if(Detour.settings.categories[i] && counter < MIN_CATEGORIES_DISPLAYABLE){
					buffer += Detour.settings.categories[i] ? Detour.categoriesNames[i] + " | " : "";
					counter++;
				}
				
				// allSites stays true only if every category is selected, and in that case the
				// listed names are replaced by the all-sites text.
				allSites = allSites && Detour.settings.categories[i];
			}
			
			if(counter >= MIN_CATEGORIES_DISPLAYABLE)
				buffer += "...";
		}
		
		// When no category is selected or the array is null, buffer stays empty and the label
		// keeps its previous text.
		if(buffer != null && buffer.length() > 0){
			if(allSites)
				buffer = "Tutti i siti";
			
			categoryLabel.setText(buffer);
		}
		
		
		/**
		 * update choose transport
		 */
		switch(Detour.settings.selectedTransportIndex){
		case 0:
			transportLabel.setText("a piedi");
			transportImage.setImageResource(R.drawable.ic_dialog_walk);
		break;
		
		case 1:
			transportLabel.setText("in bicicletta");
			transportImage.setImageResource(R.drawable.ic_dialog_bike);
		break;
		
		case 2:
			transportLabel.setText("in autobus");
		break;
		}
	}
}
