/*
 * Draws a walking tour on the OnTourActivity map in the background for the site indexes given as
 * the first execute argument. doInBackground fetches walking directions from the current position
 * to the first site, queues a pin for every site, then fetches directions for each consecutive
 * pair of sites, posting the first route of each result to the UI thread. Cancellation is a flag
 * checked before each directions request, so pins are still added and a request already underway
 * still completes. onPostExecute clears the map if cancelled, otherwise calls
 * updateMapLocation(false), and then marks the task as not running.
 */
package org.privenor.ontour.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.melvirex.amt.models.Route;
import org.melvirex.amt.utils.GooglePathBuilder;
import org.privenor.ontour.Detour;
import org.privenor.ontour.OnTourActivity;
import org.privenor.ontour.models.Site;

public class FetchDirectionsTask extends AsyncTask<int[], Void, Void>{

	private static final String TAG = "DETOUR'S FETCH DIRECTIONS TASK";
	private boolean mIsCancelled = false;
	/**
	 * Starts true at construction, so isRunning reports true even before execute; only
	 * onPostExecute sets it false.
	 */
	private boolean mIsRunning = true;
	
	private OnTourActivity mHomeMap;
	
	public FetchDirectionsTask(OnTourActivity homeMap){
		this.mHomeMap = homeMap;
	}
	public void cancelTask(){
		this.mIsCancelled = true;
	}
	
	public boolean isRunning(){
		return this.mIsRunning;
	}
	
	@Override
	protected void onPostExecute(Void result){
		if(this.mIsCancelled){
			this.mHomeMap.clearMap();
		}else{
			this.mHomeMap.updateMapLocation(false);
		}
		mIsRunning = false;
	}
	
	@Override
	protected Void doInBackground(int[]... params) {
		
		
		
		int[] siteIndexes = params[0];
		LatLng[] locations = new LatLng[siteIndexes.length];
		
		//display the path from the user position to the first site
		LatLng currentPosition = this.mHomeMap.getCurrentPosition();
		
		
		
		//fetch the routes from google and add them to the map
		if(siteIndexes != null){
			
			final Site firstSite = Detour.getApp().sites.get(siteIndexes[0]);
			if(currentPosition!= null && !this.mIsCancelled){
				// Site locations hold longitude first, so element 1 is passed as latitude and
				// element 0 as longitude.
				final ArrayList<Route> firstRoutes = GooglePathBuilder.getDirections(new LatLng(currentPosition.latitude, currentPosition.longitude), 
						new LatLng(firstSite.mLocation[1], firstSite.mLocation[0]),GooglePathBuilder.TravelMode.WALKING,0,0,false);
				mHomeMap.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(! firstRoutes.isEmpty()){
							FetchDirectionsTask.this.mHomeMap.addRouteToMap(firstRoutes.get(0));
						}
					}
				});
			}
				
			if(siteIndexes != null){
				for(int i =0;i<siteIndexes.length;i++){
					final Site currentSite = Detour.getApp().sites.get(siteIndexes[i]);
					locations[i] = new LatLng(currentSite.mLocation[1],currentSite.mLocation[0]);
					mHomeMap.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							FetchDirectionsTask.this.mHomeMap.addPinPoint(new LatLng(currentSite.mLocation[1],currentSite.mLocation[0]), currentSite.mName, currentSite.mAddress,currentSite.resId);
						}
					});
				}
				
				for(int j=0;j<siteIndexes.length-1;j++){
					
					if(!this.mIsCancelled){
						Site currentSite = Detour.getApp().sites.get(siteIndexes[j]);
						final Site nextSite = Detour.getApp().sites.get(siteIndexes[j+1]);
						final ArrayList<Route> routes = GooglePathBuilder.getDirections(new LatLng(currentSite.mLocation[1], currentSite.mLocation[0]), 
								new LatLng(nextSite.mLocation[1], nextSite.mLocation[0]),GooglePathBuilder.TravelMode.WALKING,0,0,false);
						
						mHomeMap.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(! routes.isEmpty()){
									FetchDirectionsTask.this.mHomeMap.addRouteToMap(routes.get(0));
								}else{
									Log.v(TAG,"EMPTY!");
								}
							}
						});
						
						
						// Pauses 100 ms after each pair's request before the next one.
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}	
		}
		// Receives every site's position, filled by the pin loop regardless of cancellation.
		this.mHomeMap.focusOnTour(locations);
		
		return null;
	}
	
}
