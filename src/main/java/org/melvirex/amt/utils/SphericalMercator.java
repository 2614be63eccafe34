package org.melvirex.amt.utils;

/**
 * Distances on the sphere that the map projects.
 */
public class SphericalMercator {

	private static final double EARTH_RADIUS_IN_KM = 6371.0;

	/**
	 * Great-circle (haversine) distance between two points, in km.
	 */
	public static double getDistanceFromLatLonInKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return EARTH_RADIUS_IN_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
