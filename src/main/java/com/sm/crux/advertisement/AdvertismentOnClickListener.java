/*
 * Runs the current ad's action on tap; does nothing while no action is set, such as during a
 * fetch.
 */
package com.sm.crux.advertisement;

import android.view.View;

import com.sm.crux.GlobalSpace;

public class AdvertismentOnClickListener implements View.OnClickListener
{

	public void onClick(View v)
	{
		if (GlobalSpace.Advertising.AdvertismentAction != null)
			GlobalSpace.Advertising.AdvertismentAction.execute();
	}
}
