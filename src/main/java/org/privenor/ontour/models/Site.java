package org.privenor.ontour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class represents a cultural site defined into resource, it contains all the usefull information about
 * the site and the class itself is used to unmarshall the resource file from json to object.
 */
public class Site {
	
	/**
	 * These values are the indexes into Opening.mOpeningDays. isOpenNow maps Calendar.DAY_OF_WEEK
	 * onto the same scale.
	 */
	public static final int MONDAY = 0;
	public static final int TUESDAY= 1;
	public static final int WEDNESDAY = 2;
	public static final int THUSDAY = 3;
	public static final int FRIDAY = 4;
	public static final int SATURDAY = 5;
	public static final int SUNDAY = 6;
	public static final int HOLIDAY = 7;
	
	/**
	 * Indexes into mLocation. Longitude comes first, so building a LatLng needs mLocation[1],
	 * mLocation[0].
	 */
	public static final int LONGITUDE = 0;
	public static final int LATITUDE = 1;
	
	public static final int ALL_SITE = 100;
	@Expose
	@SerializedName("name")
	public String mName;
	@Expose
	@SerializedName("address")
	public String mAddress;
	@Expose
	@SerializedName("website")
	public String mWebSite;
	@Expose
	@SerializedName("description")
	public String mDescription;
	@Expose
	@SerializedName("telephone")
	public String mTelephone;
	@Expose
	@SerializedName("email")
	public String mEmail;
	@Expose
	@SerializedName("accessibility")
	public String mAccessibility;
	/**
	 * The tour code multiplies this by 60 to get seconds.
	 */
	@Expose
	@SerializedName("visit-time")
	public int mVisitTime = 0; //on minutes
	@Expose
	@SerializedName("openings")
	public ArrayList<Opening> mOpenings = new ArrayList<Opening>();
	@Expose
	@SerializedName("tickets")
	public ArrayList<Ticket> mTickets = new ArrayList<Ticket>(3);
	/**
	 * Used as an index into the category flags, so it must be below their length.
	 */
	@Expose
	@SerializedName("type")
	public int mTypeIndex = 0;
	@Expose
	@SerializedName("note")
	public String mNote;
	@Expose
	@SerializedName("location")
	public float[] mLocation = new float[2]; //first is longitude, 2nd is latitude
	@Expose
	@SerializedName("contacts")
	public String[] mContacts;
	

	/**
	 * Written by findBestSitesTour and findNearestSites, which overwrite any loaded value. In
	 * findBestSitesTour it is the distance from the user, not from the previous stop.
	 */
	@Expose
	@SerializedName("currentDistance")
	public double mCurrentDistanceInMeters = 0;
	
	
	@Expose
	@SerializedName("res-id")
	public int resId;//resource ID for any associated image

	/**
	 * updateTime overwrites this with the expected arrival time.
	 */
	@Expose
	@SerializedName("time-tag")
	public String timeTag = "";
	@Expose
	@SerializedName("tip")
	public String tip;


	/**
	 * For debugPurpose only
	 */
	@Override
	public String toString() {
		String buffer = "";
		for(Opening opening : this.mOpenings){
			buffer = buffer + " open from: " + opening.mFromHours +":" +opening.mFromMinute + " to: " + opening.mToHours  + ":"+opening.mToMinute;
		}
		return this.mName + ", " + this.mAddress + buffer;
		
	}
}
