/*
 * A plain stand-in for the Google Maps v1 library that lets the app's code run (no map is drawn).
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Activity that hosts a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
