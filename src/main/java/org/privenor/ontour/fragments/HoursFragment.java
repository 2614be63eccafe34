/*
 * Shows a circular picker for the tour start time, preset to the current time, which the host can
 * read back or reset.
 */
package org.privenor.ontour.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import org.privenor.ontour.R;
import org.privenor.ontour.views.CircledPicker;

public class HoursFragment extends Fragment {

	private static final String TAG = null;

	private View mView;

	private CircledPicker mWhenPicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Calendar calendar = Calendar.getInstance();
		
		mView = inflater.inflate(R.layout.fragment_hours, null);

		mWhenPicker = (CircledPicker) mView
				.findViewById(R.id.circled_picker_hour);
		// The picker works in minutes after midnight, so 14:30 becomes 14*60 + 30 = 870.
		mWhenPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE));
		return mView;
	}

	/**
	 * Needs onCreateView to have run first, since mWhenPicker is only assigned there.
	 */
	public int getCircledValue() {
		return mWhenPicker.getValue();
	}
	
	public void restoreTime(){
		Calendar calendar = Calendar.getInstance();
		// Before the view exists there is no picker, so the reset is skipped.
		if(mWhenPicker != null)
			mWhenPicker.animateToValue(calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE));
	}
}
