/*
 * Map overlay holding a list of marker items. A tap on an item parses its snippet as an integer,
 * stores it as the shared location id, and opens the location screen through the stored context.
 */
package com.sm.crux.world;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.OverlayItem;
import com.sm.crux.GlobalSpace;
import com.sm.crux.location.LocationActivity;

import java.util.ArrayList;

public class ItemizedOverlay extends com.google.android.maps.ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> iOverlays = new ArrayList<OverlayItem>();
	private Context iContext;
	
	
    public ItemizedOverlay(Drawable defaultMarker)
    {
    	  // boundCenterBottom anchors the marker's bottom centre on its point. This form sets no
    	  // context, so taps depend on the two-argument constructor.
    	  super(boundCenterBottom(defaultMarker));
    }
	public ItemizedOverlay(Drawable defaultMarker, Context context)
	{
	  super(boundCenterBottom(defaultMarker));
	  
	  iContext = context;
	}
	
	protected OverlayItem createItem(int pIndex)
	{
		return iOverlays.get(pIndex);
	}

	public int size()
	{
		return iOverlays.size();
	}
	public void addOverlay(OverlayItem overlay)
	{
	    iOverlays.add(overlay);
	    // populate must follow each change so the base class re-reads size and createItem for
	    // drawing and taps.
	    populate();
	}

	
	protected boolean onTap(int pIndex)
	{
		OverlayItem mItem = iOverlays.get(pIndex);
		// The snippet holds the location id as text, written by WorldActivityAsyncTask;
		// non-numeric text would throw NumberFormatException here.
		GlobalSpace.PlaceInfo.LocationId = Integer.parseInt(mItem.getSnippet());
    	
		Intent i = new Intent(iContext,LocationActivity.class);
	    iContext.startActivity(i);
	    return true;
	}
}
