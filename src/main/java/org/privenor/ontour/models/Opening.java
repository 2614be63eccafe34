package org.privenor.ontour.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One opening rule of a site. A site is open if any of its rules matches.
 */
public class Opening {

	/**
	 * Indexed by the Site.MONDAY..Site.HOLIDAY constants, so eight entries. isOpenNow never
	 * produces index 7.
	 */
	@Expose
	@SerializedName("openingDays")
	public boolean[] mOpeningDays = new boolean[8]; //days when the site is open.
	@Expose
	@SerializedName("fromDay")
	public String mFromDay = "";
	@Expose
	@SerializedName("toDay")
	public String mToDay = "";
	
	@Expose
	@SerializedName("fromDate")
	public Date mFromDate;
	@Expose
	@SerializedName("toDate")
	public Date mToDate;
	
	/**
	 * Index 0 and 1 are the two intervals of one day, so a site can close at midday. isOpenNow
	 * accepts a time that falls in either interval.
	 */
	@Expose
	@SerializedName("fromHours")
	public int[] mFromHours = new int[2]; //from this hour open until this one
	@Expose
	@SerializedName("toHours")
	public int[] mToHours = new int[2]; //from this hour open until this one
	
	@Expose
	@SerializedName("fromMinute")
	public int[] mFromMinute = new int[2];
	@Expose
	@SerializedName("toMinute")
	public int[] mToMinute = new int[2];
	
	@Expose
	@SerializedName("montlyInstances")
	public int[] mMonthlyInstances; //days when the site open every month
	@Expose
	@SerializedName("validFromDay")
	public int mValidFromDay = 0; 
	/**
	 * A value of 0 turns the month check off. When it is above 0, isOpenNow compares it and
	 * mValidToMonth with the month of the visit, January being 1 as in the "day/month" dates.
	 */
	@Expose
	@SerializedName("validFromMonth")
	public int mValidFromMonth = 0;  //validFromDay in validFromMonth ...
	@Expose
	@SerializedName("validToMonth")
	public int mValidToMonth = 0; //valid to validToDay in validToMonth
	@Expose
	@SerializedName("validToDay")
	public int mValidToDay = 0;
/**
 * for Debug purpose only
 */
	@Override
	public String toString() {
		String buffer = "{ ";
		String hours = " hours: { ";
		for(boolean day : this.mOpeningDays){
			buffer = buffer +day + " ";
		}
		
		buffer = buffer+"}";
		for(int i=0; i<2;i++){
			hours = hours + mFromHours[i] +":" +mToHours[i] + " ";
		}
		hours = hours + "}";
		
		buffer = buffer + hours + " valid from date: {" + this.mValidFromDay+ "/"+this.mValidFromMonth  + " " +mValidToDay+ "/"+this.mValidToMonth +"}";
		
		return buffer;
	}
	
	
}
