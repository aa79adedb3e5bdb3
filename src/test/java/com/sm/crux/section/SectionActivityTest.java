/*
 * Tests SectionActivity for location 1 section 1 against the test server. It checks three
 * behaviours. The Wi-Fi configurations in GlobalSpace.PlaceInfo.EnabledNetworks are added on start
 * and removed on stop, except one the user had already saved. A Fault attribute on the served
 * section shows the XML error dialog and opens no tier. Tiers are listed both as a list and as
 * pager pages, and choosing one from either opens it. The helpers look up pager pages, build
 * quoted Wi-Fi configurations, and read the configured SSIDs.
 */
package com.sm.crux.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.error.ErrorMessage;
import com.sm.crux.util.ServerConection;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SectionActivityTest extends CruxTestCase {

	/** The pager page that shows the given name, or null. */
	private static View page(ViewPager pPager, String pName) {
		// Only pages the pager has attached are searched, so a page it has not built yet gives
		// null.
		for (int i = 0; i < pPager.getChildCount(); i++)
			if (pName.equals(((TextView) pPager.getChildAt(i).findViewById(R.id.sectionName)).getText().toString()))
				return pPager.getChildAt(i);
		return null;
	}

	private static void assertTierOpened(SectionActivity pActivity, int pTierId) {
		// This takes the intent off the queue, so each call checks the next start in turn. If
		// nothing was started, the null intent throws instead of failing an assertion.
		Intent mIntent = shadowOf(pActivity).getNextStartedActivity();
		assertEquals(TierActivity.class.getName(), mIntent.getComponent().getClassName());
		assertEquals(pTierId, GlobalSpace.PlaceInfo.TierId);
	}

	private static WifiConfiguration network(String pSSID) {
		WifiConfiguration mNetwork = new WifiConfiguration();
		// The SSID is stored wrapped in double quotes, so "crux1" becomes "\"crux1\"", the form
		// the asserted strings compare against.
		mNetwork.SSID = "\"" + pSSID + "\"";
		return mNetwork;
	}

	/**
	 * Collects the SSIDs of the saved configurations in the order the WifiManager returns them, so
	 * the test can compare their string form.
	 */
	private static ArrayList<String> networks(WifiManager pWifiManager) {
		ArrayList<String> mSSIDs = new ArrayList<String>();
		for (WifiConfiguration bNetwork : pWifiManager.getConfiguredNetworks())
			mSSIDs.add(bNetwork.SSID);
		return mSSIDs;
	}

	@Test
	public void sectionNetworksComeOnStartAndGoOnStopLeavingTheUsersOwn() throws Exception {
		GlobalSpace.PlaceInfo.LocationId = 1;
		GlobalSpace.PlaceInfo.SectionId = 1;
		// Starts with no recorded ids; only the two configurations to enable are given.
		GlobalSpace.PlaceInfo.EnabledNetworksIds = null;
		GlobalSpace.PlaceInfo.EnabledNetworks = new ArrayList<WifiConfiguration>(Arrays.asList(network("crux1"), network("crux2")));
		// The activity is built but not yet created. This leaves room to set AppContext and save
		// the user's own network before onCreate runs.
		ActivityController<SectionActivity> mController = Robolectric.buildActivity(SectionActivity.class);
		GlobalSpace.AppContext = mController.get().getApplicationContext();
		WifiManager mWifiManager = (WifiManager) GlobalSpace.AppContext.getSystemService(Context.WIFI_SERVICE);
		// The user had saved crux1 before.
		mWifiManager.addNetwork(network("crux1"));
		// Setup adds crux2. crux1 was already saved and appears only once in the asserted list.
		mController.setup();
		assertEquals("[\"crux1\", \"crux2\"]", networks(mWifiManager).toString());
		// Waits until the activity starts its next screen before pausing and stopping it.
		waitFor(() -> shadowOf(mController.get()).peekNextStartedActivity() != null);
		// Stopping removes crux2 but keeps crux1, the one the user had saved before the activity
		// started.
		mController.pause().stop();
		assertEquals("[\"crux1\"]", networks(mWifiManager).toString());
	}

	@Test
	public void aTierLoadErrorShowsItsDialogAndOpensNoTier() throws Exception {
		// Adds a Fault attribute to section 1 in the served data; the expected result is the
		// XML_ERROR dialog.
		editData("<Section Id=\"1\"", "<Section Id=\"1\" Fault=\"GetTiers\"");
		GlobalSpace.PlaceInfo.LocationId = 1;
		GlobalSpace.PlaceInfo.SectionId = 1;
		SectionActivity mActivity = Robolectric.buildActivity(SectionActivity.class).setup().get();
		// The dialog text must equal what ErrorMessage gives for ServerConection.XML_ERROR.
		assertEquals(ErrorMessage.getErrorString(mActivity, ServerConection.XML_ERROR), messageOf(waitForAlertDialog()));
		assertNull(shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void listsTiersAsListAndPagesAndOpensTheChosenTier() throws Exception {
		GlobalSpace.PlaceInfo.LocationId = 1;
		GlobalSpace.PlaceInfo.SectionId = 1;
		// Cleared so that the wait below depends on the points loaded by this activity.
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		SectionActivity mActivity = Robolectric.buildActivity(SectionActivity.class).setup().get();
		ListView mList = (ListView) mActivity.findViewById(R.id.list);
		ViewPager mPager = (ViewPager) mActivity.findViewById(R.id.pageview);
		waitFor(() -> GlobalSpace.PlaceInfo.SectionPointsLoaded && shadowOf(mActivity).peekNextStartedActivity() != null
			&& page(mPager, "Planta baja") != null && ((ImageView) page(mPager, "Planta baja").findViewById(R.id.sectionImage)).getDrawable() != null);
		// Its own code opens tier 0 once the tiers have loaded.
		assertTierOpened(mActivity, 0);
		// The list shows tiers in order; position 1 is the second tier.
		assertEquals("Primer piso", ((Tier) mList.getAdapter().getItem(1)).getName());

		// Moving the pager to item 1 makes it build the "Primer piso" page, whose name is shown in
		// yellow.
		mPager.setCurrentItem(1);
		waitFor(() -> page(mPager, "Primer piso") != null);
		assertEquals(Color.YELLOW, ((TextView) page(mPager, "Primer piso").findViewById(R.id.sectionName)).getCurrentTextColor());
		// Clicking a page's image opens that page's tier and sets TierId to 1. assertTierOpened
		// consumes that intent.
		page(mPager, "Primer piso").findViewById(R.id.sectionImage).performClick();
		assertTierOpened(mActivity, 1);

		// Clicking list row 0 opens tier 0 again, which is checked against the next queued intent.
		shadowOf(mList).performItemClick(0);
		assertTierOpened(mActivity, 0);
	}
}
