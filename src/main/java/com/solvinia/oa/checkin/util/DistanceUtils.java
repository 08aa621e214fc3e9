package com.solvinia.oa.checkin.util;

/**
 * Distance between two points given in degrees of longitude and latitude.
 */
public class DistanceUtils {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * Great-circle (haversine) distance in metres.
	 */
	public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
