/*
 * A plain stand-in for the Google Maps v1 library that lets the app's code run (no map is drawn).
 */
package com.google.android.maps;

/**
 * Base of what a MapView holds.
 */
public abstract class Overlay {
}
