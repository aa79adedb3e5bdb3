/*
 * A plain stand-in for the Google Maps v1 library that lets the app's code run (no map is drawn).
 */
package com.google.android.maps;

/**
 * A point of the map with a title and a snippet.
 */
public class OverlayItem {
	private GeoPoint iPoint;
	private String iTitle;
	private String iSnippet;

	public OverlayItem(GeoPoint pPoint, String pTitle, String pSnippet) {
		iPoint = pPoint;
		iTitle = pTitle;
		iSnippet = pSnippet;
	}

	/**
	 * Unlike Maps v1, only the snippet can be read back.
	 */
	public String getSnippet() {
		return iSnippet;
	}
}
