/*
 * Hides the shown ad and clears its click action, so taps after the ad's span do nothing.
 */
package com.sm.crux.advertisement;

import android.os.Handler;

import com.sm.crux.GlobalSpace;

public class AdvertismentRemoverRunnable implements Runnable
{
	private Handler iHandler;

	public void run()
	{
		try
		{
			GlobalSpace.TierActivityGlobal.disableAd();
		}
		catch (NullPointerException e)
		{
		}
		GlobalSpace.Advertising.AdvertismentAction = null;
	}
}
