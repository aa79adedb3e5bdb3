package com.sm.crux.pin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of pins whose rows show each pin's description; the row layout's root must be a
 * TextView.
 */
public class PinArrayAdapter extends ArrayAdapter<SinglePin> {

	public PinArrayAdapter(Context pContext, int pResource, List<SinglePin> pPins) {
		super(pContext, pResource, pPins);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// The cast holds only while the row layout's root is a TextView. The superclass fills it
		// with the item's toString, which the pin's description then replaces.
		TextView mRow = (TextView) super.getView(pPosition, pConvertView, pParent);
		mRow.setText(getItem(pPosition).getDes());
		return mRow;
	}
}
