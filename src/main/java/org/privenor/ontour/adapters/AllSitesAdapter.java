/*
 * Feeds a list with the sites that DetourGeoUtils.findNearestSites returns for the given
 * coordinates. Each row shows a site's name, address, formatted distance, type icon and opening
 * tag, and its button sends the site's index to ShowAllSitesActivity.goToSheet. Entries of -1
 * produce a bare row that shows only the top connector line. The last row swaps the running
 * connector for the closing one.
 */
package org.privenor.ontour.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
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
import org.privenor.ontour.R;
import org.privenor.ontour.ShowAllSitesActivity;
import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;
import org.privenor.ontour.utils.DetourGeoUtils;

public class AllSitesAdapter extends BaseAdapter{


	private LayoutInflater mInflater = null;
	private String TAG = "SITE LIST ADAPTER";
	private ShowAllSitesActivity mActivity;
	/**
	 * Holds indexes into Detour.sites in the order findNearestSites returns them, with -1 marking
	 * a row that has no site; when null, the list is empty.
	 */
	private Integer[] mSites;
	
	public AllSitesAdapter(ShowAllSitesActivity activity, double currentLatitude, double currentLongitude) {
		mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSites = DetourGeoUtils.findNearestSites(currentLatitude, currentLongitude);
		this.mActivity = activity;
	}
	
	@Override
	public int getCount() {
		return (mSites!=null) ?mSites.length :0;
	}

	@Override
	public Object getItem(int position) {
		// Rows marked -1 give null; other rows give the boxed site index, not a Site.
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
				
		// Site rows reuse convertView, so every view set here also has to be reset here.
		if(mSites[position] > -1){
				
			Site site = Detour.sites.get(mSites[position]);
			ArrayList<Opening> openings = site.mOpenings;
			if(site!=null){
				siteName.setText(site.mName);
				siteAddress.setText(site.mAddress);
				
				String prefix;
				String postfix;
				
				DecimalFormat df = new DecimalFormat("#.#");
				
				// Up to 100 m the distance is shown as is over "m", so 80 becomes "80"; above 100
				// and below 1000 it is divided by 1000 and shown over "km"; 1000 m or more shows
				// "∞".
				if (site.mCurrentDistanceInMeters < 1000){
					if (site.mCurrentDistanceInMeters > 100){
						prefix = df.format(site.mCurrentDistanceInMeters/1000);
						postfix = "\nkm";
					}
					else{
						prefix = df.format(site.mCurrentDistanceInMeters)+"";
						postfix = "\nm";
					}
				}else{
					prefix = "∞";
					postfix = "\nm";
				}
									
				Spannable distanceText = new SpannableString(prefix + postfix);
				// The newline at the start of postfix puts the unit on its own line; the unit is
				// drawn at 0.8 of the text size and the number at 1.2.
				distanceText.setSpan(new RelativeSizeSpan(0.8f), prefix.length(), prefix.length() + postfix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				distanceText.setSpan(new RelativeSizeSpan(1.2f), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				siteDistance.setText(distanceText);
				// A recycled marker row leaves its first line behind.
				firstLine.setVisibility(View.GONE);
				
				siteTypeIcon.setImageResource(Detour.categoriesTabs[site.mTypeIndex]);
				
				goToSheet.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener passes the stored site index, not the row position, so it
						// refers to the right entry of Detour.sites.
						mActivity.goToSheet(mSites[position]);
					}

				});
				
				if(!openings.isEmpty()){
					siteOpening.setText(site.timeTag);
				}else
					siteOpening.setText("Chiuso");
				
				
				// Both branches set both lines, because a recycled view may still show the last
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
			
			// Marker rows always inflate a fresh view and drop convertView, so they never carry a
			// site row's texts.
			convertView = mInflater.inflate(R.layout.list_item_site, null);

			TextView timeTimeHM = (TextView)convertView.findViewById(R.id.text_view_site_address);
			TextView siteNameDistance = (TextView)convertView.findViewById(R.id.text_view_site_distance);
		
			View vVerticalLineFirst = convertView.findViewById(R.id.view_vertical_line_first);
			vVerticalLineFirst.setVisibility(View.VISIBLE);

		}
		
		return convertView;
	}
	
}
