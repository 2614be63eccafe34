/*
 * Mutable holder for detour choices: transport index and speed, available and starting time, nine
 * category flags, position with override flag, and tour-open state.
 */
package org.privenor.ontour.models;

public class DetourSettings {

	public int selectedTransportIndex;
	public int currentSpeed;

	public int[] transportSpeeds = { 2,4,8};
	
	public int avaiableHours;
	public int avaiableMinutes;
	public int avaiableTime;
	public int currentHour;
	public int currentMinute;
	
	public boolean[] categories = {true,true,true,true,true,true,true,true,true};
	public double currentLatitude;
	public double currentLongitude;
	public boolean isLocationOverride;
	public boolean isTourOpen = false;
	
}
