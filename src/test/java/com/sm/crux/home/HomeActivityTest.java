package com.sm.crux.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.tier.TierActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's first button: locate me by a Wi-Fi scan.
 */
public class HomeActivityTest extends CruxTestCase {

	/**
	 * Scan results: pUnknown networks of no section, then pBssids.
	 */
	private static ArrayList<ScanResult> scan(int pUnknown, String... pBssids) {
		// The unknown networks get BSSIDs aa:bb:cc:dd:ee:00, :01 and so on, with the index in hex
		// (i = 10 gives :0a). The given BSSIDs follow them. All results share level -60.
		ArrayList<ScanResult> mResults = new ArrayList<ScanResult>();
		for (int i = 0; i < pUnknown + pBssids.length; i++) {
			ScanResult bResult = new ScanResult();
			bResult.BSSID = i < pUnknown ? String.format("aa:bb:cc:dd:ee:%02x", i) : pBssids[i - pUnknown];
			bResult.SSID = "red" + i;
			bResult.level = -60;
			mResults.add(bResult);
		}
		return mResults;
	}

	@Test
	public void locateMeFindsTheSectionOfTheScanAndOpensItsMap() throws Exception {
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		WifiManager mWifi = (WifiManager) mHome.getSystemService(Context.WIFI_SERVICE);
		View mLocate = mHome.findViewById(R.id.home_btn_feature1);

		mWifi.setWifiEnabled(false);
		mLocate.performClick();
		assertEquals(mHome.getString(R.string.wi_fi_must_be_on), ShadowToast.getTextOfLatestToast());
		// With Wi-Fi off, no scan receiver is registered.
		assertNull(mHome.iFindLocationBroadcastReceiver);

		// No section has these networks.
		mWifi.setWifiEnabled(true);
		shadowOf(mWifi).setScanResults(scan(3));
		mLocate.performClick();
		// iLocating goes false once the scan has been handled, whatever its outcome.
		waitFor(() -> !mHome.iLocating);
		assertEquals(mHome.getString(R.string.cannot_locate), ShadowToast.getTextOfLatestToast());
		assertFalse(mHome.iProgressDialog.isShowing());

		// Back before the scan ends: its results are not used.
		GlobalSpace.PlaceInfo.LocationId = 1;
		shadowOf(mWifi).setScanResults(scan(0, "00:11:22:33:46:01"));
		mLocate.performClick();
		// Back is consumed, and locating stops at once rather than when the scan ends.
		assertTrue(mHome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(mHome.iLocating);
		// This lets the pending scan work finish before checking that it left LocationId alone.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GlobalSpace.PlaceInfo.LocationId);

		// The Terminal's hall antenna comes 21st: the first batch of 20 matches nothing, the second does.
		// The last map was left on its upper tier, which the Terminal does not have.
		GlobalSpace.PlaceInfo.TierId = 1;
		// Cleared so the wait below sees the points of the section that was found.
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		// 20 unknown networks first, so the known antenna is the 21st result.
		shadowOf(mWifi).setScanResults(scan(20, "00:11:22:33:46:01"));
		mLocate.performClick();
		waitFor(() -> GlobalSpace.PlaceInfo.SectionPointsLoaded && shadowOf(mHome).peekNextStartedActivity() != null);
		Intent mMap = shadowOf(mHome).getNextStartedActivity();
		assertEquals(TierActivity.class.getName(), mMap.getComponent().getClassName());
		assertEquals(2, GlobalSpace.PlaceInfo.LocationId);
		assertEquals(3, GlobalSpace.PlaceInfo.SectionId);
		// The map's own scans find nothing, so their results end.
		shadowOf(mWifi).setScanResults(new ArrayList<ScanResult>());
		TierActivity mTier = Robolectric.buildActivity(TierActivity.class, mMap).setup().get();
		assertEquals("Hall central", ((TextView) mTier.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(2, GlobalSpace.PlaceInfo.SectionPoints.size());
	}
}
