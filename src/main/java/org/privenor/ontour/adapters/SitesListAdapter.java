/*
 * Feeds the home list with a fixed first row for the user's position followed by the sites passed
 * in as indexes into Detour.sites. Site rows show name, address, distance, type icon and a bolded
 * opening tag, and their two buttons call focusOn and goToSheet on the OnTourActivity with the
 * site's index. The position row shows the current time from Detour.settings, with the distance
 * text tinted light grey, and its button calls focusOnMyPosition. getSpannable highlights the
 * trailing time in both the opening tag and the position text.
 */
package org.privenor.ontour.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.privenor.ontour.Detour;
import org.privenor.ontour.OnTourActivity;
import org.privenor.ontour.R;
import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;

public class SitesListAdapter extends BaseAdapter{


	private LayoutInflater mInflater = null;
	private String TAG = "SITE LIST ADAPTER";
	protected OnTourActivity mHomeMap;
	/**
	 * Index 0 is always -1, the position row; the remaining entries are indexes into Detour.sites,
	 * in the order given.
	 */
	private int[] mSites;
	
	public SitesListAdapter(OnTourActivity mapHomeFragment, int[] sites) {
		mInflater = (LayoutInflater) mapHomeFragment.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHomeMap = mapHomeFragment;
		// With null sites, mSites stays null and getCount returns 0; otherwise the sites shift up
		// by one, so {4, 7} becomes {-1, 4, 7} and the list has three rows.
		if(sites!=null){
			mSites = new int[sites.length + 1];
			mSites[0] = -1;
			for(int i=0; i<sites.length; i++)
				mSites[i+1] = sites[i];
		}
	}
	
	@Override
	public int getCount() {
		return (mSites!=null) ?mSites.length :0;
	}

	@Override
	public Object getItem(int position) {
		// The position row gives null; site rows give the boxed site index.
		return mSites[position] > -1 ? mSites[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.list_item_site, null);
	    }
		
		TextView siteName = (TextView)convertView.findViewById(R.id.text_view_site_name);
		TextView siteAddress = (TextView)convertView.findViewById(R.id.text_view_site_address);
		TextView siteDistance = (TextView)convertView.findViewById(R.id.text_view_site_distance);
		TextView siteOpening = (TextView)convertView.findViewById(R.id.text_view_site_opening_hours);
		ImageView siteTypeIcon = (ImageView)convertView.findViewById(R.id.image_view_site_type);
		Button focusOnMap = (Button)convertView.findViewById(R.id.button_site_focus_on_map);
		Button goToSheet = (Button)convertView.findViewById(R.id.button_site_go_to_sheet);
		
		View firstLine = convertView.findViewById(R.id.view_vertical_line_first);
		View lineOfNumber = convertView.findViewById(R.id.view_vertical_line);
		View lastLine = convertView.findViewById(R.id.view_vertical_line_last);
				
		if(mSites[position] > -1){
				
			Site site = Detour.sites.get(mSites[position]);
			ArrayList<Opening> openings = site.mOpenings;
			if(site!=null){
				siteName.setText(site.mName);
				siteAddress.setText(site.mAddress);
				
				String prefix;
				String postfix;
				
				// Above 100 m the distance is divided by 1000 and shown with one optional decimal
				// over "km"; up to 100 m it is shown whole over "m", so 80 becomes "80".
				if (site.mCurrentDistanceInMeters > 100){
					DecimalFormat dfkm = new DecimalFormat("#.#");
					prefix = dfkm.format(site.mCurrentDistanceInMeters/1000);
					postfix = "\nkm";
				}else{
					DecimalFormat dfm = new DecimalFormat("#");
					prefix = dfm.format(site.mCurrentDistanceInMeters)+"";
					postfix = "\nm";
				}
									
				Spannable distanceText = new SpannableString(prefix + postfix);
				// The newline in postfix puts the unit below the number, drawn at 0.8 of the text
				// size while the number is drawn at 1.2.
				distanceText.setSpan(new RelativeSizeSpan(0.8f), prefix.length(), prefix.length() + postfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				distanceText.setSpan(new RelativeSizeSpan(1.2f), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				siteDistance.setText(distanceText);
				// A recycled position row leaves its light grey and its first line behind.
				siteDistance.setTextColor(0xffffffff);
				firstLine.setVisibility(View.GONE);
				
				siteTypeIcon.setImageResource(Detour.categoriesTabs[site.mTypeIndex]);
				
				Spannable timeText;
				if(!openings.isEmpty()){
					// The opening tag goes through getSpannable, so its last six characters are
					// drawn bold, larger and in a fixed colour.
					timeText = getSpannable(site.timeTag);
					siteOpening.setText(timeText);
				}else
					siteOpening.setText("Chiuso");
				
				focusOnMap.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Both listeners pass the site index held at this row, not the row
						// position, since position 0 is the position row.
						mHomeMap.focusOn(mSites[position]);
					} 

				});
				
				goToSheet.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mHomeMap.goToSheet(mSites[position]);
					} 

				});
				
				// Both branches set both lines, because a recycled view may still carry the last
				// row's state.
				if(position == mSites.length-1){
					lineOfNumber.setVisibility(View.GONE);
					lastLine.setVisibility(View.VISIBLE);
				}else{
					lastLine.setVisibility(View.GONE);
					lineOfNumber.setVisibility(View.VISIBLE);
				}
			}//if something went wrong
		}else{
			
			// The position row always gets a fresh view; a site row that reuses it resets the
			// distance colour set below and the first line.
			convertView = mInflater.inflate(R.layout.list_item_site, null);

			TextView siteNameDistance = (TextView)convertView.findViewById(R.id.text_view_site_distance);
			TextView timeTimeHM = (TextView)convertView.findViewById(R.id.text_view_site_address);
			Button myPosition = (Button)convertView.findViewById(R.id.button_site_focus_on_map);
		
			View vVerticalLineFirst = convertView.findViewById(R.id.view_vertical_line_first);
			vVerticalLineFirst.setVisibility(View.VISIBLE);
			
			// Only the address, distance and focus button of the fresh view are changed, so the
			// name and icon keep their layout defaults.
			insertYourCurrentPosition(timeTimeHM, siteNameDistance, myPosition);
		}
		
		return convertView;
	}
	
	/**
	 * Turns the given row into the position row: the address shows the your_are_here_by text
	 * followed by the current time, the distance text is tinted light grey, and the button centres
	 * the map on the user.
	 */
	private void insertYourCurrentPosition(TextView siteAddress, TextView siteDistance, Button focusOnMap){
		// The hour and minute are read from the shared Detour.settings at the moment the row is
		// built, so the time shown changes only when the row is rebuilt.
		String otherText = mHomeMap.getString(R.string.your_are_here_by)+Detour.addZeroIfNeeds(Detour.settings.currentHour)+":"+Detour.addZeroIfNeeds(Detour.settings.currentMinute);
		
		Spannable timeText = getSpannable(otherText);
		
		siteAddress.setText(timeText);
		
		int lightGrayColor = 0xfff1f1f1;
		siteDistance.setTextColor(lightGrayColor);
		
		focusOnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHomeMap.focusOnMyPosition();
			}

		});
	}
	
	// highlights the trailing time (last 6 characters) of the text
	private Spannable getSpannable(String toParse){
		Spannable timeText = new SpannableString(toParse);
		// Only non-empty text gets spans; all three spans cover the same final six characters of
		// the text.
		if(toParse!=null && toParse.length()>0){
			timeText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), toParse.length()-6, toParse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			timeText.setSpan(new RelativeSizeSpan(1.2f), toParse.length()-6, toParse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			timeText.setSpan(new ForegroundColorSpan(0xff4d4d4d), toParse.length()-6, toParse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return timeText;
	}
	
}
