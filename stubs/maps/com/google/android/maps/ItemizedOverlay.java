/*
 * A plain stand-in for the Google Maps v1 library that lets the app's code run (no map is drawn).
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Overlay of items with a marker; populate rereads the items from size and createItem.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/**
	 * Kept but never drawn, unlike Maps v1, which draws each item with it.
	 */
	private Drawable iDefaultMarker;
	private ArrayList<Item> iItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable pDefaultMarker) {
		iDefaultMarker = pDefaultMarker;
	}

	/**
	 * Sets the bounds so the drawable's bottom centre is at (0, 0), e.g. 20x30 gives
	 * (-10, -30, 10, 0).
	 */
	protected static Drawable boundCenterBottom(Drawable pDrawable) {
		int mWidth = pDrawable.getIntrinsicWidth();
		int mHeight = pDrawable.getIntrinsicHeight();
		pDrawable.setBounds(-mWidth / 2, -mHeight, mWidth - mWidth / 2, 0);
		return pDrawable;
	}

	protected abstract Item createItem(int pIndex);

	public abstract int size();

	protected final void populate() {
		iItems.clear();
		int mSize = size();
		for (int i = 0; i < mSize; i++) {
			iItems.add(createItem(i));
		}
	}

	protected boolean onTap(int pIndex) {
		return false;
	}
}
