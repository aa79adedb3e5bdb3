/*
 * A plain stand-in for the Google Maps v1 library that lets the app's code run (no map is drawn).
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Empty view that keeps the overlays added to it.
 */
public class MapView extends FrameLayout {
	private List<Overlay> iOverlays = new ArrayList<Overlay>();

	public MapView(Context pContext, AttributeSet pAttributes) {
		super(pContext, pAttributes);
	}

	/**
	 * Ignored here; in Maps v1 it shows the zoom controls.
	 */
	public void setBuiltInZoomControls(boolean pOn) {
	}

	public List<Overlay> getOverlays() {
		return iOverlays;
	}
}
