package com.sm.crux.path;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of path destinations whose rows show each point's name; the row layout's root must be a
 * TextView.
 */
public class PathArrayAdapter extends ArrayAdapter<PathPoint> {

	public PathArrayAdapter(Context pContext, int pResource, List<PathPoint> pPoints) {
		super(pContext, pResource, pPoints);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		// The cast holds only while the row layout's root is a TextView. The superclass fills it
		// with the item's toString, which the point's name then replaces.
		TextView mRow = (TextView) super.getView(pPosition, pConvertView, pParent);
		mRow.setText(getItem(pPosition).getNombre());
		return mRow;
	}
}
