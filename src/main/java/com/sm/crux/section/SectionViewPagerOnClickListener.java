/*
 * Opens the tier on the section pager's current page: its id goes to GlobalSpace, then
 * TierActivity starts.
 */
package com.sm.crux.section;

import android.content.Intent;
import android.view.View;

import com.sm.crux.GlobalSpace;
import com.sm.crux.tier.TierActivity;

/**
 * Opens the tier shown at the pager's current page.
 */
public class SectionViewPagerOnClickListener implements View.OnClickListener
{
	private SectionActivity iSectionActivity;

	public SectionViewPagerOnClickListener(SectionActivity pSectionActivity)
	{
		iSectionActivity = pSectionActivity;
	}

	@Override
	public void onClick(View v)
	{
		// This is set first because TierActivity's onCreate reads TierId to set its title.
		GlobalSpace.PlaceInfo.TierId = iSectionActivity.getCurrentTierId();
		iSectionActivity.startActivity(new Intent(iSectionActivity, TierActivity.class));
	}
}
