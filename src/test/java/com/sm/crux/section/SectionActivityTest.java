package com.sm.crux.section;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.tier.TierActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SectionActivityTest extends CruxTestCase {

	/** The pager page that shows the given name, or null. */
	private static View page(ViewPager pPager, String pName) {
		for (int i = 0; i < pPager.getChildCount(); i++)
			if (pName.equals(((TextView) pPager.getChildAt(i).findViewById(R.id.sectionName)).getText().toString()))
				return pPager.getChildAt(i);
		return null;
	}

	private static void assertTierOpened(SectionActivity pActivity, int pTierId) {
		Intent mIntent = shadowOf(pActivity).getNextStartedActivity();
		assertEquals(TierActivity.class.getName(), mIntent.getComponent().getClassName());
		assertEquals(pTierId, GlobalSpace.PlaceInfo.TierId);
	}

	@Test
	public void listsTiersAsListAndPagesAndOpensTheChosenTier() throws Exception {
		GlobalSpace.PlaceInfo.LocationId = 1;
		GlobalSpace.PlaceInfo.SectionId = 1;
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		SectionActivity mActivity = Robolectric.buildActivity(SectionActivity.class).setup().get();
		ListView mList = (ListView) mActivity.findViewById(R.id.list);
		ViewPager mPager = (ViewPager) mActivity.findViewById(R.id.pageview);
		waitFor(() -> GlobalSpace.PlaceInfo.SectionPointsLoaded && shadowOf(mActivity).peekNextStartedActivity() != null
			&& page(mPager, "Planta baja") != null && ((ImageView) page(mPager, "Planta baja").findViewById(R.id.sectionImage)).getDrawable() != null);
		// Its own code opens tier 0 once the tiers have loaded.
		assertTierOpened(mActivity, 0);
		assertEquals("Primer piso", ((Tier) mList.getAdapter().getItem(1)).getName());

		mPager.setCurrentItem(1);
		waitFor(() -> page(mPager, "Primer piso") != null);
		assertEquals(Color.YELLOW, ((TextView) page(mPager, "Primer piso").findViewById(R.id.sectionName)).getCurrentTextColor());
		page(mPager, "Primer piso").findViewById(R.id.sectionImage).performClick();
		assertTierOpened(mActivity, 1);

		shadowOf(mList).performItemClick(0);
		assertTierOpened(mActivity, 0);
	}
}
