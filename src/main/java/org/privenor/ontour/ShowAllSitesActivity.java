/*
 * Shows a full-screen ListView filled by AllSitesAdapter from the position passed in the intent,
 * with an up button that finishes the screen.
 */
package org.privenor.ontour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import org.privenor.ontour.adapters.AllSitesAdapter;

/**
 * Every site, nearest first, from the position given as "latitude" and "longitude".
 */
public class ShowAllSitesActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView sites = new ListView(this);
		setContentView(sites);
		// Without extras the adapter gets latitude and longitude 0.
		sites.setAdapter(new AllSitesAdapter(this, getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		// Returns true for every item, so no selection reaches the superclass; only home finishes.
		return true;
	}

	/**
	 * Uses the same "site-index" extra as OnTourActivity.goToSheet.
	 */
	public void goToSheet(int siteIndex) {
		startActivity(new Intent(this, SiteSheetActivity.class).putExtra("site-index", siteIndex));
	}
}
