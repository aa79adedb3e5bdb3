package com.sm.crux.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sm.crux.general.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of places showing each one's name. It wraps the caller's list itself, so add also
 * grows that list.
 */
public class ListAdapter extends ArrayAdapter<Place>
{

	/**
	 * pRowLayout must be a layout whose root is a TextView, e.g. android.R.layout.simple_list_item_1.
	 */
	@SuppressWarnings("unchecked")
	public ListAdapter(Activity pActivity, int pRowLayout, ArrayList<? extends Place> pPlaces)
	{
		// ArrayAdapter keeps this very list object, so only items of the list's own element type
		// should be added.
		super(pActivity, pRowLayout, (List<Place>) pPlaces);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		// The superclass fills the row with toString, which the place's name then replaces.
		TextView mRow = (TextView) super.getView(pPosition, pConvertView, pParent);
		mRow.setText(getItem(pPosition).getName());
		return mRow;
	}
}
