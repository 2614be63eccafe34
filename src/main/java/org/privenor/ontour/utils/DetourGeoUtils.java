package org.privenor.ontour.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

import org.melvirex.amt.utils.SphericalMercator;
import org.privenor.ontour.Detour;
import org.privenor.ontour.models.Opening;
import org.privenor.ontour.models.Site;

/**
 * Greedy tour planning. Distances are in meters, times in seconds and speeds in km/h.
 */
public class DetourGeoUtils {

	private static final int TO_METERS = 1000;
	/**
	 * This factor converts a speed in km/h to m/s.
	 */
	private static final double SPEED_FACTOR = 0.277777778;  
	public static String TAG="GEOUTILS"; 

	private static boolean DEBUG = false;
	
	/**
	 * Built once from the site list and cached. Row and column indexes are positions in that list,
	 * so the list must not change order or size afterwards.
	 */
	private static float[][] mAdjacencyMap  = null;
	
	
	/**
	 * The tour starts at the nearest open site and then keeps jumping to the nearest unvisited,
	 * open site. It stops when available time (seconds) runs out. Returns the site indexes in
	 * order, or null when no first site fits.
	 */
	public static int[] findBestSitesTour(double currentLatitude,double currentLongitude, int startingHour, int startingMinute,
			int avaiableTime, boolean[] categories, int speed){
		
		ArrayList<Site> sites = Detour.getApp().sites;
		
		Calendar floatingCalendar = Calendar.getInstance();//days, hour,minutes and so on
		floatingCalendar.set(Calendar.HOUR_OF_DAY, startingHour);
		floatingCalendar.set(Calendar.MINUTE, startingMinute);
		
		if(mAdjacencyMap == null){
			generateAdjacencyList(sites);
		}
		
		//find the first best site 
		int i = findNearestSite(currentLatitude, currentLongitude, avaiableTime, categories, speed, sites, null, floatingCalendar);
		
		if(i>=0){
		
			ArrayList<Integer> choosenSitesIndexes = new ArrayList<Integer>(5);
			Site startingSite = sites.get(i);
			int startingIndex = i;
			double currentDistance = SphericalMercator.getDistanceFromLatLonInKm(startingSite.mLocation[1], startingSite.mLocation[0], currentLatitude, currentLongitude);
			currentDistance = currentDistance*TO_METERS;
			startingSite.mCurrentDistanceInMeters = (int)currentDistance;
			choosenSitesIndexes.add(i); 
			int consumedTime = updateTime(startingSite, floatingCalendar, currentDistance, speed); 
			// Despite the name, this is the time still left.
			int totalSpentTime = avaiableTime - consumedTime;
			while(startingSite != null && totalSpentTime >0){
				
				double bestDistance = Float.MAX_VALUE;
			
				int bestSiteIndex = -1;
				for(int j=0; j<mAdjacencyMap.length;j++){
					// Distance from the current stop, not from the user.
					float distance = mAdjacencyMap[startingIndex][j];
					if(distance < bestDistance){
						Site candidate = sites.get(j);
						int travelTime = getTravelTime(distance, speed);
						// isOpenNow is given a clone because it moves the calendar forward by the
						// travel time. Only updateTime may advance the tour clock.
						if(isSiteViable(candidate,choosenSitesIndexes,j,categories) && isOpenNow(candidate, (Calendar)floatingCalendar.clone(),travelTime)){
							
							bestDistance = mAdjacencyMap[startingIndex][j];
							bestSiteIndex = j;
							
							
						}
					}
				}
				if(bestSiteIndex > -1){
					
					
					startingIndex = bestSiteIndex;
				
					startingSite = sites.get(startingIndex);
					currentDistance = SphericalMercator.getDistanceFromLatLonInKm(startingSite.mLocation[1], startingSite.mLocation[0], currentLatitude, currentLongitude);
					currentDistance = currentDistance*TO_METERS;
					startingSite.mCurrentDistanceInMeters = (int)currentDistance;
					
					// Uses the leg distance, but the stored mCurrentDistanceInMeters stays the
					// distance from the user.
					consumedTime = updateTime(startingSite, floatingCalendar, bestDistance, speed);
					totalSpentTime = totalSpentTime - consumedTime;
					// A site whose travel plus visit would use up the remaining time is not added.
					if(totalSpentTime> 0){
						choosenSitesIndexes.add(startingIndex); 
					}else{
						break;
					}
				}else{
					startingSite = null;
				}
			}
			//before return the sites transform the arrayList in an array
			int[] choosenSitesIndexesArray = new int[choosenSitesIndexes.size()];
			for(int j=0;j<choosenSitesIndexes.size();j++){
				choosenSitesIndexesArray[j] = choosenSitesIndexes.get(j);
			}
			return choosenSitesIndexesArray;
		}
		
		return null;
	}
	
	
	/**
	 * Return the index of the neareast site respect to the location passed
	 * @param latitude latitude of the source location
	 * @param longitude longitute of the source location
	 * @param avaiableTime time available
	 * @param siteType type of the site that we are looking for
	 * @param speed speed of the source on foot in km/h!
	 * @return index of the nearest site, -1 otherwize 
	 */
	public static int findNearestSite(double latitude, double longitude, int avaiableTime, boolean[] siteType,
			int speed, ArrayList<Site> sites, ArrayList<Site> blacklist, Calendar startingTime){
		
		float minDistance = Float.MAX_VALUE;
		int minIndex = -1;
		int i = 0;
		
		// i must advance on every path, including skipped sites, so that minIndex stays the site's
		// position in sites.
		for(Site site : sites){
			 
			boolean shouldExclude = !isSiteViable(site, null, 0, siteType);
						
			if(! shouldExclude){

				float distance =(float) SphericalMercator.getDistanceFromLatLonInKm(latitude, longitude, site.mLocation[1], site.mLocation[0]);
				
				// The distance is in km, so it is multiplied by 1000 to get the meters
				// getTravelTime expects.
				int travelTime = getTravelTime(distance*1000, speed);
				
				
				
				if(DEBUG)Log.v(TAG,site.mName);
				// A site that cannot be reached within the available time is skipped, even if it
				// is the nearest.
				if(avaiableTime - travelTime  < 0){
					i++;//this operation must be done because of the nature of the sites list, it's very important!
					continue;
				}
				
				if(DEBUG)Log.v(TAG,"::: " + isOpenNow(site, (Calendar)startingTime.clone(),travelTime));
				
				if(isOpenNow(site, (Calendar)startingTime.clone(),travelTime)){
					
					 if(distance < minDistance ){
						 minDistance = distance;
						 minIndex = i;
					 }
				}
				i++;
				
			}else{
				i++;
			}
		}
		
		if(DEBUG)Log.v(TAG,	"INDEX ::: " + minIndex);
			return minIndex;
	}
	
	
	/**
	 * Returns all site indexes ordered from nearest to farthest. As a side effect, the comparator
	 * stores each site's distance in meters.
	 */
	public static Integer[] findNearestSites(final double currentLat, final double currentLng){
		final ArrayList<Site> sites = Detour.sites;
		
		Integer[] sitesIndexes = new Integer[sites.size()];
		for(int i=0;i<sitesIndexes.length;i++){
			sitesIndexes[i] = i;
		}
		
		Arrays.sort(sitesIndexes, new Comparator<Integer>(){
			@Override
			public int compare(Integer lhs, Integer rhs) {
				Site llhs = sites.get(lhs);
				Site rrhs = sites.get(rhs);
				double ldistance = SphericalMercator.getDistanceFromLatLonInKm(llhs.mLocation[1],llhs.mLocation[0], currentLat, currentLng);
				double rdistance = SphericalMercator.getDistanceFromLatLonInKm(rrhs.mLocation[1],rrhs.mLocation[0], currentLat, currentLng);
				//convert km into m
				llhs.mCurrentDistanceInMeters = ldistance *1000;
				rrhs.mCurrentDistanceInMeters = rdistance *1000; 
				return (ldistance > rdistance?1:(ldistance == rdistance?0:-1));
			}
			
		});
		
		return sitesIndexes;
	}
	
	 /**
	  * Generate an adjacency list which shows all the distances between every possible tuple of sites
	  * @param sites sites of which calculate the distance
	  */
	public static void generateAdjacencyList(ArrayList<Site> sites) {
		int i =0;
		int j = 0;
		 // A square matrix of distances in meters. The diagonal is 0 and the matrix is symmetric.
		 mAdjacencyMap = new float[sites.size()][sites.size()];
		for(Site site1 : sites){
			for(Site site2 : sites){
				mAdjacencyMap[i][j] = (float)SphericalMercator.getDistanceFromLatLonInKm(site1.mLocation[1], site1.mLocation[0], site2.mLocation[1], site2.mLocation[0])*1000;
				j++;
			}
			i++;
			j=0;
		}
		Gson gson = new Gson();
		gson.toJson(mAdjacencyMap);
	}

	public static int getTravelTime(double distance, int speed) {
		// The result is truncated to whole seconds. For example, 1000 m at 4 km/h gives 899
		// instead of 900.
		int travelTime = (int)(distance/(speed*SPEED_FACTOR));
		return travelTime;
	}
	
	/**
	 * this method basically check that a given site is open in a specific time, according
	 * to the opening times recorded into site opening.
	 * @param site site to check
	 * @param startingTime time at which the travel starts
	 * @param travelTime travel time in seconds
	 * @return true if the site is open at the arrival time, false otherwise
	 */
	public static boolean isOpenNow(Site site, Calendar startingTime, int travelTime){
		
		
		//we have to add the travel time to the current time, because at the end of the travel
		//it's really the time at which we are supposed to visit the site.
		
		startingTime.add(Calendar.SECOND, travelTime); //in this way we have the time plus travel
		
		
		//i have to modify the index, because WEEK_DAY starts from sunday and not from monday.
		int weekDay = startingTime.get(Calendar.DAY_OF_WEEK);

		// DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7. This maps Monday to 0 and Sunday to 6,
		// matching Site.MONDAY..SUNDAY.
		if(weekDay == Calendar.SUNDAY){
			weekDay = 6;
		}else{
			weekDay = weekDay-2;
		}
		// Calendar.MONTH counts January as 0; the valid months count it as 1.
		int month = startingTime.get(Calendar.MONTH) + 1;
		
		// checkTime scales its bounds by the same factor of 1000, so the comparison still holds.
		long currentHourMillis = startingTime.getTimeInMillis()*1000;
		Log.v(TAG,"CURRENT HOUR:: " + currentHourMillis + " " + startingTime.get(Calendar.MINUTE));
		for(Opening opening : site.mOpenings){
			if(opening.mOpeningDays[weekDay]){
				
				boolean ignoreDate = true;
				boolean hour = false;
				/* A site can close during the middle of the day, so there are two opening
				 * intervals on a day: the site is open if the time falls in either of them.
				 */
				//START CHECKING
				hour = checkTime(currentHourMillis, opening.mFromHours[0], opening.mFromMinute[0], opening.mToHours[0], opening.mToMinute[0]);
				if(hour){
					//here if else are used only for optimization, because if it results true there is no reason to do the work over again.
				}else{
					hour = checkTime(currentHourMillis, opening.mFromHours[1], opening.mFromMinute[1], opening.mToHours[1], opening.mToMinute[1]);
				}
				
				if(hour){
					// Month limits only apply when mValidFromMonth is above 0. When it is 0,
					// matching hours are enough.
					if( opening.mValidFromMonth >0){
						if(month >= opening.mValidFromMonth && month <= opening.mValidToMonth){
							ignoreDate = true;
						}else{
							ignoreDate = false;
						}
					}
					
					boolean result = hour && ignoreDate;
					if(result){
						return result;
					}
					//otherwise check the next opening
				}
			}
		}
		
		return false;
	}
	/**
	 * Calculate if a given time interval, defined by Hours and minutes  is in a given target time. 
	 * @param targetTime target time which we have to check if it is in the interval.
	 * @param fromHour number of hours on which the interval starts.
	 * @param fromMinute number of minutes on which the interval starts.
	 * @param toHour number of hours on which the interval ends.
	 * @param toMinute number of minutes on which the interval ends.
	 * @return true if the condition is satisfied, false otherwize.
	 */
	private static boolean checkTime(long targetTime, int fromHour, int fromMinute, int toHour,
			int toMinute) {
		
		Calendar fromCalendar = Calendar.getInstance(TimeZone.getDefault());
		Calendar toCalendar =  Calendar.getInstance(TimeZone.getDefault());
		// The interval is taken on the target's own day.
		fromCalendar.setTimeInMillis(targetTime/1000);
		toCalendar.setTimeInMillis(targetTime/1000);
		
		fromCalendar.set(Calendar.HOUR_OF_DAY,fromHour);
		fromCalendar.set(Calendar.MINUTE, fromMinute);
		
		toCalendar.set(Calendar.HOUR_OF_DAY,toHour);
		toCalendar.set(Calendar.MINUTE, toMinute);
		
		long from = fromCalendar.getTimeInMillis()*1000;
		long to = toCalendar.getTimeInMillis()*1000;
		
		boolean result = ((targetTime > from) && (targetTime < to))? true: false;
		return result;
	}


	/**
	 * Turns an Italian day name into the Site day constants. A name it does not know gives 0, the
	 * same as Monday.
	 */
	private static int getIndexFromDay(String day){
			
		int i = 0;
		if(day.equalsIgnoreCase("lunedì")){
			i = 0;
		}else if(day.equalsIgnoreCase("martedì")){
			i = 1;
		}else if(day.equalsIgnoreCase("mercoledì")){
			i = 2;
		}else if(day.equalsIgnoreCase("giovedì")){
			i = 3;
		}else if(day.equalsIgnoreCase("venerdì")){
			i = 4;
		}else if(day.equalsIgnoreCase("sabato")){
			i = 5;
		}else if(day.equalsIgnoreCase("domenica")){
			i = 6;
		}else if(day.equalsIgnoreCase("festivi")){
			i = 7;
		}
		
		return i;
	}

	private static boolean hasReturnTimeConsumedTotalTime(int avaiableHours,
			float[] startingLocation, float[] nearestLocation) {
		float distanceInMeters = (float) SphericalMercator.getDistanceFromLatLonInKm(startingLocation[1], startingLocation[0], nearestLocation[1], nearestLocation[0]);
		// Walking speed is fixed at 3 km/h here, giving m/s.
		double speedInMeters = 3*SPEED_FACTOR;
		int consumedTime = (int)(distanceInMeters*TO_METERS/speedInMeters); 
		// consumedTime is in seconds and is subtracted from avaiableHours as it is. The method
		// returns true when nothing is left.
		int timeBeforeDeath = avaiableHours -(consumedTime);
		
		return (timeBeforeDeath <= 0) ? true: false;
	}

	/**
	 * A site fails if it is already in choosenSitesIndexes or if its category flag is false. A
	 * null list or a null categories array skips that check.
	 */
	private static boolean isSiteViable(Site site, ArrayList<Integer> choosenSitesIndexes, int siteIndex,
			boolean[] categories) {
		boolean isValid = true;
		
		if(choosenSitesIndexes != null){
			for(int choosenOne : choosenSitesIndexes){
				if(choosenOne == siteIndex){
					isValid = false;
				}
			}
		}
		
		if(isValid && categories!= null){
			isValid = isValid & categories[site.mTypeIndex];
		}
		
		return isValid;
	}
	
	/**
	 * Moves the clock through travel and then the visit, and returns both in seconds. For example,
	 * 900 s of walking plus a 30-minute visit returns 2700. The time tag shows the arrival time,
	 * before the visit is added.
	 */
	private static int updateTime(Site startingSite, Calendar floatingCalendar,
			double distance, int speed) {
		int timeInSeconds = getTravelTime(distance, speed);
		int visitTime = startingSite.mVisitTime*60;
		floatingCalendar.add(Calendar.SECOND, timeInSeconds);
		startingSite.timeTag = "Ti troverai qui per le " + Detour.addZeroIfNeeds(floatingCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + Detour.addZeroIfNeeds(floatingCalendar.get(Calendar.MINUTE));
		floatingCalendar.add(Calendar.SECOND, visitTime);
		return (timeInSeconds + visitTime);
	}
	
	
}
