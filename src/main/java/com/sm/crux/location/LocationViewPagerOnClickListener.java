/*
 * Click listener that keeps the LocationActivity passed at construction; its onClick takes no
 * action on the clicked view.
 */
package com.sm.crux.location;

import android.view.View;

public class LocationViewPagerOnClickListener implements View.OnClickListener {

	private LocationActivity iLocationActivity;
	
	public LocationViewPagerOnClickListener(LocationActivity pLocationActivity) {
		iLocationActivity = pLocationActivity;
	}
	
	@Override
	public void onClick(View v) {
	}

}
