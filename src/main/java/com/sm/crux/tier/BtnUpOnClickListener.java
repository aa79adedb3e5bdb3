/*
 * Click handler that moves the map view one tier up. If the avatar has a known position, it turns
 * off centring on it and re-enables the locate button. It then takes the tier from upperTier() and
 * broadcasts "current_focus" with the unchanged X, Y and zoom level plus the new tier.
 */
package com.sm.crux.tier;

import android.content.Intent;
import android.view.View;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;

public class BtnUpOnClickListener implements View.OnClickListener
{
	public void onClick(View v)
	{
		if (GlobalSpace.PlaceInfo.AvatarPosition != null)
		{
			GlobalSpace.CenterLocation = false;
			GlobalSpace.TierActivityGlobal.iBtnLocate.setEnabled(true);
			GlobalSpace.TierActivityGlobal.iBtnLocate.setImageResource(R.drawable.locate_on);
		}
		GlobalSpace.PlaceInfo.TierId = GlobalSpace.PlaceInfo.upperTier();

		Intent mIntent = new Intent("current_focus");
		mIntent.putExtra("point_x", GlobalSpace.PlaceInfo.X);
		mIntent.putExtra("point_y", GlobalSpace.PlaceInfo.Y);
		mIntent.putExtra("point_z", GlobalSpace.PlaceInfo.TierId);
		mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
		GlobalSpace.TierActivityGlobal.sendBroadcast(mIntent);

		// Runs after TierId is updated, so the title shows the new tier.
		GlobalSpace.TierActivityGlobal.publishTierTitle();
	}
}
