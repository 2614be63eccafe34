/*
 * Plans and lists a tour of sites: newInstance packs the start time, position, available time,
 * chosen categories and speed into the arguments, and onCreateView unpacks them. It then asks
 * DetourGeoUtils for the best tour, saves it in the app object, fills the list and has the host
 * activity draw it.
 */
package org.privenor.ontour.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import org.privenor.ontour.Detour;
import org.privenor.ontour.OnTourActivity;
import org.privenor.ontour.R;
import org.privenor.ontour.adapters.SitesListAdapter;
import org.privenor.ontour.utils.DetourGeoUtils;

public class SitesToVisitFragment extends Fragment {
	private OnTourActivity home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The host activity must be an OnTourActivity, or this cast throws.
		home = (OnTourActivity) getActivity();
		
		View view = inflater.inflate(R.layout.fragment_sites_to_visit, null);
		
		ListView listView = (ListView) view.findViewById(R.id.list_view_sites_to_visit);
		
		Bundle bundle = getArguments();
		// These key strings must match the ones written in newInstance exactly, or the reads fall
		// back to 0, 0.0 or null.
		int currentHour = bundle.getInt("currentHour");
		int currentMinute = bundle.getInt("currentMinute");
		double latitude = bundle.getDouble("latitude");
		double longitude = bundle.getDouble("longitude");
		int avaiableTime = bundle.getInt("avaiableTime");
		boolean[] siteType = bundle.getBooleanArray("siteType");
		int speed = bundle.getInt("speed");
		
		Calendar calendar = Calendar.getInstance();
		// 00:00 means now.
		if(currentHour == 0 && currentMinute == 0){
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			currentMinute = calendar.get(Calendar.MINUTE);
		}
		
		// A restored tour comes with its indexes; a new one is planned and saved.
		int[] tour = bundle.getIntArray("tour");
		// newInstance never stores "tour", so fragments made by it always plan a new tour here.
		if(tour == null){
			tour = DetourGeoUtils.findBestSitesTour(latitude, longitude, currentHour, currentMinute, avaiableTime, siteType, speed);
			if(tour != null)
				Detour.getApp().saveTourIndexes(tour);
		}
		// When no plan is found, the null tour still reaches the adapter, but nothing is saved or
		// drawn.
		listView.setAdapter(new SitesListAdapter(home, tour));
		if(tour != null)
			home.drawTour(tour);
		
		return view;
	}

	public static SitesToVisitFragment newInstance(double latitude, double longitude, int hour, int minute, int avaiableTime, boolean[] categories, int speed){
		SitesToVisitFragment thisFragment = new SitesToVisitFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("currentHour", hour);
		bundle.putInt("currentMinute", minute);
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putInt("avaiableTime", avaiableTime);
		bundle.putBooleanArray("siteType", categories);
		bundle.putInt("speed", speed);
		thisFragment.setArguments(bundle);
		return thisFragment;
	}
}
