/*
 * Runs the two loaders directly, without an activity. SectionAsyncLoadTiers reports each tier
 * through onProgressUpdate and a final status through onTiersLoaded. It also fills
 * GlobalSpace.PlaceInfo with the tier ids and data, zoom levels, map width, pin groups and
 * category sets. LoadPointsTask, given the same listener afterwards, fills the antennas, points,
 * beacons and zones. The tiers must load before the points. A Fault attribute on the served
 * section makes the tier load report ServerConection.XML_ERROR.
 */
package com.sm.crux.section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.AsyncTask;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.pin.PinGroup;
import com.sm.crux.pin.action.PinAction;
import com.sm.crux.util.ServerConection;
import com.sm.lps.Zone;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TierLoadingTest extends CruxTestCase {

	/** Listens to both loaders as an opening screen does. */
	static class Listener implements SectionAsyncLoadTiers.OnLoadTiersListener, LoadPointsTask.OnLoadPointsListener {
		/**
		 * Stays null until onTiersLoaded reports a status, and loadTiers polls for that. Being
		 * volatile, a write from another thread is visible to the polling loop.
		 */
		volatile Integer iStatus;
		ArrayList<String> iTiers = new ArrayList<String>();
		public int getOrientation() { return 0; }
		public void onProgressUpdate(Tier pTier) { iTiers.add(pTier.getName()); }
		public void onTiersLoaded(int pStatus) { iStatus = pStatus; }
		public void onNewVersion() {}
		public void onLoadBackgroundTask(boolean pNewVersion, String pBackgroundUrl) {}
		/**
		 * Gives a real content resolver and answers true for newVersion, whereas openTier's
		 * listener gives null and false.
		 */
		public ContentResolver doGetContentResolver() { return RuntimeEnvironment.getApplication().getContentResolver(); }
		public boolean newVersion() { return true; }
	}

	/**
	 * Sets the location and section that the loader reads, then waits for its status; it does not
	 * wait for the points.
	 */
	private static Listener loadTiers(int pLocationId, int pSectionId) throws Exception {
		GlobalSpace.PlaceInfo.LocationId = pLocationId;
		GlobalSpace.PlaceInfo.SectionId = pSectionId;
		Listener mListener = new Listener();
		new SectionAsyncLoadTiers().execute(mListener);
		waitFor(() -> mListener.iStatus != null);
		return mListener;
	}

	@Test
	public void tiersThenPointsOfASectionReachGlobalSpace() throws Exception {
		// Cleared so the assertions show that this load set the flags.
		GlobalSpace.PlaceInfo.TiersLoaded = false;
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		Listener mListener = loadTiers(1, 1);
		// A status of 0 means the tiers loaded; the other test gets XML_ERROR for the same
		// section.
		assertEquals(0, (int) mListener.iStatus);
		assertEquals(Arrays.asList("Planta baja", "Primer piso"), mListener.iTiers);
		// Tiers holds the tier ids in order, here 0 and 1, and TiersData holds the matching tiers.
		assertEquals(Arrays.asList(0, 1), GlobalSpace.PlaceInfo.Tiers);
		assertEquals("Primer piso", GlobalSpace.PlaceInfo.TiersData.get(1).getName());
		assertTrue(GlobalSpace.PlaceInfo.TiersLoaded);
		// Third zoom level is 2.0, and the width of the served maps is 900.
		assertEquals(2.0f, GlobalSpace.PlaceInfo.getZoomLevels().get(2), 0);
		assertEquals(900, GlobalSpace.MapWidth);
		PinGroup mShops = GlobalSpace.PlaceInfo.PinGroupList.get(0);
		assertEquals("Pizzeria", mShops.iPins.get(1).getName());
		assertEquals(PinAction.TRACE_PATH, mShops.iPins.get(0).iPinActions.get(1).getActionType());
		// The first pin of the second group has no image file set.
		assertEquals(null, GlobalSpace.PlaceInfo.PinGroupList.get(1).iPins.get(0).iPinImageFile);

		LoadPointsTask mPoints = new LoadPointsTask();
		// The same listener is passed to the points task, so its newVersion and content resolver
		// are used there.
		mPoints.execute(mListener);
		// Waits on the task's own FINISHED status rather than on a listener callback.
		waitFor(() -> mPoints.getStatus() == AsyncTask.Status.FINISHED);
		assertTrue(GlobalSpace.PlaceInfo.SectionPointsLoaded);
		assertEquals(6, GlobalSpace.PlaceInfo.SectionAntennas.size());
		assertEquals(6, GlobalSpace.PlaceInfo.SectionPoints.size());
		assertEquals(2, GlobalSpace.PlaceInfo.SectionBeacons.size());
		Zone mEntrance = GlobalSpace.PlaceInfo.getZones().get(0); // point 1
		// The first zone has 2 scan observations, and the first observation has 3 measures.
		assertEquals(2, mEntrance.getScanObservations().size());
		assertEquals(3, mEntrance.getScanObservations().get(0).getMesures().size());
		assertEquals("Servicios", GlobalSpace.PlaceInfo.CategorySets.get(0).Categories.get(1).Name);
		assertEquals(2, GlobalSpace.PlaceInfo.CategorySets.get(0).Categories.get(1).SubCategories.get(0).PinGroupId);
	}

	@Test
	public void tiersAnswerThatIsNotCruxXmlGivesXmlError() throws Exception {
		editData("<Section Id=\"1\"", "<Section Id=\"1\" Fault=\"GetTiers\"");
		// The same section with the Fault attribute added gives XML_ERROR instead of 0.
		assertEquals(ServerConection.XML_ERROR, (int) loadTiers(1, 1).iStatus);
	}
}
