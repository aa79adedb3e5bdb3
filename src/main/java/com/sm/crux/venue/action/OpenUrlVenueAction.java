/*
 * Opens a stored URL by handing a view intent for it to the shared tier activity. It reports its
 * action type as the open-URL code from the abstract base.
 */
package com.sm.crux.venue.action;

import android.content.Intent;
import android.net.Uri;

import com.sm.crux.GlobalSpace;

public class OpenUrlVenueAction extends VenueAction
{

	private String iUrl;
	
	public OpenUrlVenueAction(String pUrl)
	{
		this.iUrl = pUrl;
	}
	@Override
	public void execute()
	{
		
	    
	    // Uri.parse does no validation, so a malformed string only fails when an app tries to open
	    // it.
	    Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(iUrl));
	    try {
	    	GlobalSpace.TierActivityGlobal.startActivity(mBrowserIntent);
	    } catch (NullPointerException e) {
	    	// Context was not yet initiallized
	    }
	    
	}

	@Override
	public int getActionType()
	{
		return OPEN_URL;
	}

}
