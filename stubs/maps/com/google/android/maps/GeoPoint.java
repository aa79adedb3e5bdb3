/*
 * A plain stand-in for the Google Maps v1 library that lets the app's code run (no map is drawn).
 */
package com.google.android.maps;

/**
 * A latitude and longitude in millionths of a degree.
 */
public class GeoPoint {
	private int iLatitudeE6;
	private int iLongitudeE6;

	/**
	 * Unlike Maps v1, this stub has no getLatitudeE6 or getLongitudeE6.
	 */
	public GeoPoint(int pLatitudeE6, int pLongitudeE6) {
		iLatitudeE6 = pLatitudeE6;
		iLongitudeE6 = pLongitudeE6;
	}
}
