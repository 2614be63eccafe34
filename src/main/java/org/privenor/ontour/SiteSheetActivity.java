/*
 * Builds the detail screen for one site picked by the "site-index" extra from the shared
 * Detour.sites list. onCreate fills the name, description, tip, cover, openings, tickets and
 * contacts from that Site, hiding each section or row whose data is empty. It inflates one
 * reusable entry per opening and per ticket, and transferTimeInfosIntoUI formats each opening.
 * Click listeners on the contact buttons hand the telephone, website and email to other apps
 * through intents. The up arrow enabled at the end of onCreate is handled in
 * onOptionsItemSelected, which closes the screen.
 */
package org.privenor.ontour;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;

public class SiteSheetActivity extends ActionBarActivity {
	public final String TAG = "SITE SHEET ACTIVITY";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_sheet);
		
		int siteIndex;
		
		Intent nowIntent = getIntent();
		
		// A missing extra falls back to 0, so the first entry of Detour.sites is shown instead of
		// failing; any index given must be within that list's range.
		siteIndex = nowIntent.getIntExtra("site-index", 0);
		
		final Site site = Detour.sites.get(siteIndex);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout openingsLayout = (LinearLayout)findViewById(R.id.layout_site_sheet_openings);
		LinearLayout ticketsLayout = (LinearLayout)findViewById(R.id.layout_site_sheet_tickets);
		
		RelativeLayout tipLayout = (RelativeLayout)findViewById(R.id.layout_site_sheet_tip);
		
		ImageView typeIcon = (ImageView)findViewById(R.id.image_view_site_sheet_cover);
		TextView name = (TextView)findViewById(R.id.text_view_site_sheet_name);
		TextView description = (TextView)findViewById(R.id.text_view_site_sheet_description);
		TextView address = (TextView)findViewById(R.id.text_view_site_sheet_address);
		TextView telephone = (TextView)findViewById(R.id.text_view_site_sheet_telephone);
		TextView tip = (TextView)findViewById(R.id.text_view_site_sheet_tip_description);
		final Button buttonTelephone = (Button)findViewById(R.id.button_site_sheet_telephone);
		
		TextView website = (TextView)findViewById(R.id.text_view_site_sheet_website);
		final Button buttonWebsite = (Button)findViewById(R.id.button_site_sheet_website);
		
		TextView email = (TextView)findViewById(R.id.text_view_site_sheet_email);
		final Button buttonEmail = (Button)findViewById(R.id.button_site_sheet_email);
		
		setTitle(site.mName);
		
		//setting the tip layout..
		tip.setText(site.tip);
		// mTypeIndex also indexes categoriesCovers and coverColors below, so it must be valid for
		// both arrays.
		tipLayout.setBackgroundColor(Detour.coverColors[site.mTypeIndex]);
		
		//creating the openings info boxes
		if(site.mOpenings.isEmpty()){
			// With no openings the header views become INVISIBLE and keep their space, while the
			// list itself is removed with GONE; the empty tickets section below uses GONE
			// throughout.
			findViewById(R.id.image_view_site_sheet_openings_icon).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_view_site_sheet_openings).setVisibility(View.INVISIBLE);
			findViewById(R.id.vertical_separator_site_sheet_openings).setVisibility(View.INVISIBLE);
			openingsLayout.setVisibility(View.GONE);
		}else{
			for(int a = 0; a < site.mOpenings.size(); ++a){
				// Inflating with a root attaches the new entry and returns that same root, so
				// openingsLayout stays the container and the new entry becomes child a; this
				// relies on the container starting with no children.
				openingsLayout = (LinearLayout) inflater.inflate(R.layout.reusable_info_entry, openingsLayout);
				
				// Each entry is a LinearLayout whose first child is a FrameLayout holding the two
				// texts at children 1 and 2, and whose second child is the period line; reordering
				// reusable_info_entry breaks these casts.
				final FrameLayout mainLayout = (FrameLayout) ((LinearLayout) openingsLayout.getChildAt(a)).getChildAt(0);
				TextView days = (TextView) mainLayout.getChildAt(1);
				TextView hours = (TextView) mainLayout.getChildAt(2);
				TextView period = (TextView)((LinearLayout) openingsLayout.getChildAt(a)).getChildAt(1);
				
				transferTimeInfosIntoUI(hours, days, period, site.mOpenings.get(a));
			}
		}
		
		//creating the ticket info boxes
		if(site.mTickets.isEmpty()){
			findViewById(R.id.image_view_site_sheet_tickets_icon).setVisibility(View.GONE);
			findViewById(R.id.text_view_site_sheet_tickets).setVisibility(View.GONE);
			findViewById(R.id.vertical_separator_site_sheet_tickets).setVisibility(View.GONE);
			ticketsLayout.setVisibility(View.GONE);
		}else{
			for(int b = 0; b < site.mTickets.size(); ++b){
				ticketsLayout = (LinearLayout) inflater.inflate(R.layout.reusable_info_entry, ticketsLayout);
				
				final FrameLayout mainLayout = (FrameLayout) ((LinearLayout) ticketsLayout.getChildAt(b)).getChildAt(0);
				TextView type = (TextView) mainLayout.getChildAt(1);
				TextView price = (TextView) mainLayout.getChildAt(2);
				TextView specificPeriod = (TextView)((LinearLayout) ticketsLayout.getChildAt(b)).getChildAt(1);
				
				type.setText(site.mTickets.get(b).mType);
				// A price that is blank after trimming shows nothing; otherwise the untrimmed
				// price gets a euro sign, so "5" is shown as "5€".
				price.setText(!site.mTickets.get(b).mPrice.trim().isEmpty() ? site.mTickets.get(b).mPrice+"€" : "");
				if(site.mTickets.get(b).description != null){
					specificPeriod.setVisibility(View.VISIBLE);
					specificPeriod.setText(site.mTickets.get(b).description);
				}else{
					specificPeriod.setVisibility(View.GONE);
				}
			}
		}
		
		//filling cover and contacts box
		typeIcon.setImageResource(Detour.categoriesCovers[site.mTypeIndex]);
		typeIcon.setBackgroundColor(Detour.coverColors[site.mTypeIndex]);
		
		name.setText(site.mName);
		description.setText(site.mDescription);
		address.setText(site.mAddress);
		
		// The contacts header is hidden only when all three fields are empty, while each row is
		// hidden on its own below; none of the three strings may be null, since length() is called
		// on them.
		if(site.mTelephone.length() == 0 && site.mEmail.length() == 0 && site.mWebSite.length() == 0){
			findViewById(R.id.image_view_site_sheet_contacts_icon).setVisibility(View.GONE);
			findViewById(R.id.text_view_site_sheet_contacts).setVisibility(View.GONE);
			findViewById(R.id.vertical_separator_site_sheet_contacts).setVisibility(View.GONE);
		}
		
		if(site.mTelephone.length() == 0){
			findViewById(R.id.layout_site_sheet_telephone).setVisibility(View.GONE);
		}else{
			telephone.setText(site.mTelephone);
		}
			
		if(site.mEmail.length() == 0){
			findViewById(R.id.layout_site_sheet_email).setVisibility(View.GONE);
		}else{
			email.setText(site.mEmail);
		}
		
		if(site.mWebSite.length() == 0){
			findViewById(R.id.layout_site_sheet_website).setVisibility(View.GONE);
		}else{
			website.setText(site.mWebSite);
		}

		buttonTelephone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String telephoneNumberToDial = "tel:"+site.mTelephone;
				// ACTION_CALL places the call directly with the "tel:" URI rather than opening the
				// dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(telephoneNumberToDial));
				startActivity(callIntent);
			}
		});
		
		buttonWebsite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if(!site.mWebSite.startsWith("http://") && !site.mWebSite.startsWith("https://"))
					site.mWebSite = "http://" + site.mWebSite;
				intent.setData(Uri.parse(site.mWebSite));
				try{
					startActivity(intent);
				}catch(Exception e){
					// When no app can open the address, the failure is only logged and the screen
					// stays open.
					Log.e(TAG, "buttonWebsite.setOnClickListener: "+e.toString());
				}
			}
			
		});
		
		buttonEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("text/plain");
				// Only the recipient is set, passed as a one-element array because EXTRA_EMAIL
				// takes a string array.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { site.mEmail });
				// As for the website, a device with no mail app only logs the failure.
				try{
					startActivity(emailIntent);
				}catch(Exception e){
					Log.e(TAG, "buttonEmail.setOnClickListener: "+e.toString());
				}
			}
		});
		
		// The up arrow produces android.R.id.home, which onOptionsItemSelected answers by
		// finishing this activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.site_sheet, menu);
		return true;
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item){

	    // Every item returns true and so counts as handled; only home does something, finishing
	    // the activity to go back to the previous screen.
	    switch (item.getItemId()) {  
	    
	      case android.R.id.home:  
	          
	    	  finish();
	    	  
	        break;  

	    default:  
	    
	      break;  
	    }
	    return true;  
	  }
	
	/**
	 * Fills one opening entry: the day range into days, the time slots into hours, and the
	 * validity period into period, or hides period when no period is set.
	 */
	private void transferTimeInfosIntoUI(TextView hours, TextView days, TextView period,  Opening opening){
		String hoursText = "";
		
		
		// When both days are equal the day is shown once, exactly as stored. Otherwise both are
		// lowercased and joined as "from - to", or only "from" if mToDay is null. A null mFromDay
		// leaves the text unset.
		if(opening.mFromDay != null && opening.mFromDay.equals(opening.mToDay)){
			days.setText(opening.mFromDay);
		}else if(opening.mFromDay != null){
			days.setText(opening.mFromDay.toLowerCase(Locale.getDefault()) + (opening.mToDay != null ? " - " + opening.mToDay.toLowerCase(Locale.getDefault()) : ""));
		}
		
		// Slots are read pairwise from the four arrays, so the minute and "to" arrays must be at
		// least as long as mFromHours. A slot running from hour 0 to hour 23 replaces any text
		// built so far with the always-open string and ends the loop. A slot whose two hours are
		// both 0 is skipped. Every other slot adds a "from:minute  - to:minute" line.
		for(int a = 0; a < opening.mFromHours.length; ++a){
			if(opening.mFromHours[a] == 0 && opening.mToHours[a] == 23){
				hoursText = this.getString(R.string.always_open);
				break;
			}else if(opening.mFromHours[a] > 0 || opening.mToHours[a] > 0){
				// Lines after the first are separated by a newline, so two slots such as 9 to 12
				// and 15 to 19 appear on two lines.
				hoursText += a > 0 ? "\n" : "";
				hoursText += Detour.addZeroIfNeeds(opening.mFromHours[a])+":"+Detour.addZeroIfNeeds(opening.mFromMinute[a])+"  - "+Detour.addZeroIfNeeds(opening.mToHours[a])+":"+Detour.addZeroIfNeeds(opening.mToMinute[a]);
			}
		}
		
		// A period is shown only when mValidFromDay is positive, as day/month to day/month built
		// from the four valid fields; otherwise the line is removed.
		if(opening.mValidFromDay > 0)
			period.setText("Orario valido dal "+Detour.addZeroIfNeeds(opening.mValidFromDay)+"/"+Detour.addZeroIfNeeds(opening.mValidFromMonth)+" al "+Detour.addZeroIfNeeds(opening.mValidToDay)+"/"+Detour.addZeroIfNeeds(opening.mValidToMonth));
		else
			period.setVisibility(View.GONE);
		
		hours.setText(hoursText);
	}
}
