package com.sm.crux.lps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.section.LoadPointsTask;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.Coordinates;
import com.sm.crux.util.Position;
import com.sm.lps.GlobalPreferences;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The position on the map of location 1 section 1 from Wi-Fi scans: beacons, or zones through the
 * lps library.
 */
public class PositioningTest extends CruxTestCase {
	/**
	 * No content resolver and no new version, the same as openTier's listener.
	 */
	private static final LoadPointsTask.OnLoadPointsListener cPoints = new LoadPointsTask.OnLoadPointsListener() {
		public ContentResolver doGetContentResolver() { return null; }
		public boolean newVersion() { return false; }
	};

	/**
	 * Opens the map as the app does: tiers, then points, then TierActivity.
	 */
	private static ActivityController<TierActivity> openMap(boolean pLPSMode) throws Exception {
		// Set before openTier so the map is built in the chosen mode.
		GlobalSpace.PlaceInfo.LPSMode = pLPSMode;
		return openTier(true);
	}

	/**
	 * Scan results from "last byte of 00:11:22:33:44:xx, level" pairs, e.g. "05 -60".
	 */
	private static ArrayList<ScanResult> scan(String... pReadings) {
		ArrayList<ScanResult> mResults = new ArrayList<ScanResult>();
		for (String bReading : pReadings) {
			ScanResult bResult = new ScanResult();
			bResult.BSSID = "00:11:22:33:44:" + bReading.substring(0, 2);
			bResult.SSID = "crux";
			bResult.level = Integer.parseInt(bReading.substring(3));
			mResults.add(bResult);
		}
		return mResults;
	}

	/**
	 * In beacon mode each scan asks for the next one on the main looper, which then never idles:
	 * runs it task by task until the condition holds.
	 */
	private static void stepUntil(Callable<Boolean> pCondition) throws Exception {
		// The same 20 s deadline as waitFor, but there is no idle() here, which would not return
		// in beacon mode.
		long mEnd = System.currentTimeMillis() + 20000;
		while (!pCondition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < mEnd);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	private static void assertPosition(int pX, int pY, int pTier) {
		Coordinates mAvatar = GlobalSpace.PlaceInfo.AvatarPosition;
		// Compared as one string, so a failure shows x, y and tier together.
		assertEquals(pX + "," + pY + "," + pTier, mAvatar.iX + "," + mAvatar.iY + "," + mAvatar.iZ);
	}

	@Test
	public void beaconScansGiveTheAvatarItsZoneAndRouteUntilTheDestination() throws Exception {
		TierActivity mMap = openMap(false).get();
		// As Android does once the window shows; this surface gives no canvas.
		SurfaceHolder mSurface = screenOf(null);
		// Called by hand, since no window shows the map in this test.
		mMap.iTierView.surfaceCreated(mSurface);
		WifiManager mWifi = (WifiManager) mMap.getSystemService(Context.WIFI_SERVICE);
		// Not connected: the scans do not wait for the map to draw its chunks.
		assertNull(mWifi.getConnectionInfo().getBSSID());
		Position mTier0 = new Position(0, 0, 900, 600, 0, 1);

		// At the till (beacon 5) heading to point 2; the cinema's beacon is under its limit.
		GlobalSpace.PlaceInfo.PointDestinationId = 2;
		shadowOf(mWifi).setScanResults(scan("05 -60", "06 -70", "01 -50"));
		mWifi.startScan();
		// A path length of 2500 means the route from the till to point 2 has been computed.
		stepUntil(() -> mMap.iPathManager.PathLength == 2500);
		assertPosition(700, 500, 0);
		assertEquals(View.VISIBLE, mMap.iAvatarLayer.getVisibility());
		mMap.iZoneManager.setCurrentPosition(mTier0);
		// An 80 x 80 zone centred on the avatar: 700 ± 40 and 500 ± 40.
		assertEquals(new Rect(660, 460, 740, 540), mMap.iZoneManager.getZoneDrawable().getBounds());
		assertEquals(1, mMap.iPathManager.getCurrentlyVisibleSegments(mTier0).size());

		// At the cinema, upper tier: the route is asked again from there (8-6-3-2).
		shadowOf(mWifi).setScanResults(scan("05 -75", "06 -60"));
		// Waits for both the new route and the avatar on tier 1, as they can arrive in different
		// scans.
		stepUntil(() -> mMap.iPathManager.PathLength == 3500 && GlobalSpace.PlaceInfo.AvatarPosition != null
			&& GlobalSpace.PlaceInfo.AvatarPosition.iZ == 1);
		assertPosition(100, 500, 1);
		// The avatar is on tier 1 while the map shows tier 0, so it is hidden.
		assertEquals(View.INVISIBLE, mMap.iAvatarLayer.getVisibility());

		// Back to the till, now the destination: reaching it clears the route.
		GlobalSpace.PlaceInfo.PointDestinationId = 5;
		shadowOf(mWifi).setScanResults(scan("05 -60"));
		// -1 means there is no destination left.
		stepUntil(() -> GlobalSpace.PlaceInfo.PointDestinationId == -1);
		assertTrue(mMap.iPathManager.getCurrentlyVisibleSegments(mTier0).isEmpty());
		// Ends the surface as Android does when the window goes, so the drawing loop stops.
		mMap.iTierView.surfaceDestroyed(mSurface);
	}

	@Test
	public void beaconPointIsTheFrequentOneOfTheLastScansAtOrAboveTheLimits() throws Exception {
		Context mContext = RuntimeEnvironment.getApplication();
		// Preferences are stored as strings. At most 3 scans are kept, at least 2 are needed, and
		// a point must come in 70% of them. For example, after scan 2 the last reads are 5, 5, 8:
		// point 5 comes in 2 of 3, which is 67%, under 70, so the result is -1.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("minSampleSize", "2")
			.putString("incidenceFactor", "70").putString("maxSampleSize", "3").commit();
		Intent mResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// The parking's map (section 2, no beacons) read a scan first.
		GlobalSpace.PlaceInfo.LocationId = 1;
		GlobalSpace.PlaceInfo.SectionId = 2;
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		new LoadPointsTask().execute(cPoints);
		waitFor(() -> GlobalSpace.PlaceInfo.SectionPointsLoaded);
		// The receiver reads a scan only while this flag is set.
		Permissions.getInstance().setWaitingForScan(true);
		// With no view, this scan is read for section 2; the map opened next must not take its
		// point from it.
		new ScanBroadcastReceiver(null).onReceive(mContext, mResults);
		TierActivity mMap = openMap(false).get();
		WifiManager mWifi = (WifiManager) mMap.getSystemService(Context.WIFI_SERVICE);
		// A receiver of its own, fed by hand, so each scan is read exactly once.
		ScanBroadcastReceiver mReceiver = new ScanBroadcastReceiver(mMap.iTierView);
		// Expected point id after each scan; the strongest beacon at or above its limit is read.
		String[][] mScans = {
			{ "05 -70" }, { "05 -70" },
			{ "05 -60", "06 -50" }, { "05 -60", "06 -50" }, { "05 -60", "06 -50" },
			{ "06 -66" } };
		int[] mPoints = { -1, 5, -1, -1, 8, -1 };
		for (int i = 0; i < mScans.length; i++) {
			shadowOf(mWifi).setScanResults(scan(mScans[i]));
			if (i == 5) {
				// Stopped (a route or chunk download): scans wait for the start.
				mReceiver.onReceive(mContext, new Intent("stop_scan"));
				mReceiver.onReceive(mContext, mResults);
				// While stopped, the scan is not read and the last point stays.
				assertEquals(8, GlobalSpace.PlaceInfo.PointId);
				mReceiver.onReceive(mContext, new Intent("start_scan"));
			} else
				mReceiver.onReceive(mContext, mResults);
			assertEquals("scan " + i, mPoints[i], GlobalSpace.PlaceInfo.PointId);
		}
		// Only a scan the map asked for is read.
		Permissions.getInstance().setWaitingForScan(false);
		shadowOf(mWifi).setScanResults(scan("06 -60"));
		for (int i = 0; i < 3; i++)
			mReceiver.onReceive(mContext, mResults);
		assertEquals(-1, GlobalSpace.PlaceInfo.PointId);
	}

	@Test
	public void lpsScansEndAtTheZoneOfTheirLevels() throws Exception {
		GlobalPreferences.setLevelOffset(0);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("db_tolerance", "3").commit();
		ActivityController<TierActivity> mController = openMap(true);
		WifiManager mWifi = (WifiManager) mController.get().getSystemService(Context.WIFI_SERVICE);
		// Close to point 2 (Pasillo): 01 -65, 02 -50, 03 -75; 07 is no antenna of the section.
		shadowOf(mWifi).setScanResults(scan("01 -66", "02 -51", "03 -73", "07 -40"));
		mWifi.startScan();
		waitFor(() -> GlobalSpace.PlaceInfo.AvatarPosition != null);
		assertEquals(2, GlobalSpace.PlaceInfo.PointId);
		assertEquals("Pasillo", GlobalSpace.PlaceInfo.CurrentPoint.getNombre());
		assertPosition(400, 100, 0);
		assertEquals(3, GlobalPreferences.getDetTolerance());
		// The map is taken down so its scanning ends before the next test.
		mController.pause().stop().destroy();
	}
}
