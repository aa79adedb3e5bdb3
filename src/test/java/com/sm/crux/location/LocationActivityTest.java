/*
 * Tests LocationActivity against the test server that CruxTestCase starts. Each test writes the
 * location to GlobalSpace.PlaceInfo.LocationId and then builds the activity. Because the activity
 * fills its list, pager and images in the background, the test polls with waitFor until they
 * appear. The helpers only look things up: the section list, a pager page by name, the bitmap
 * behind an ImageView, and whether TierActivity is the next screen started. The
 * GlobalSpace.PlaceInfo fields are static and shared across tests, so each test sets the ones it
 * relies on.
 */
package com.sm.crux.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LocationActivityTest extends CruxTestCase {

	/**
	 * LocationId has to be set before building, because setup runs the activity's create, start
	 * and resume.
	 */
	private static LocationActivity open(int pLocationId) {
		GlobalSpace.PlaceInfo.LocationId = pLocationId;
		return Robolectric.buildActivity(LocationActivity.class).setup().get();
	}

	private static ListView list(LocationActivity pActivity) {
		return (ListView) pActivity.findViewById(R.id.list);
	}

	/**
	 * Gives null while the ImageView has no drawable, so waitFor can keep polling until a
	 * background load sets one. The cast fails if the drawable is not a BitmapDrawable.
	 */
	private static Bitmap bitmapOf(View pParent, int pImage) {
		BitmapDrawable mDrawable = (BitmapDrawable) ((ImageView) pParent.findViewById(pImage)).getDrawable();
		return mDrawable == null ? null : mDrawable.getBitmap();
	}

	/** The pager page that shows the given name, or null. */
	private static View page(LocationActivity pActivity, String pName) {
		// Only pages the pager has already added as children are searched, so a page it has not
		// built yet gives null.
		ViewGroup mPager = (ViewGroup) pActivity.findViewById(R.id.pageview);
		for (int i = 0; i < mPager.getChildCount(); i++)
			if (pName.equals(((TextView) mPager.getChildAt(i).findViewById(R.id.sectionName)).getText().toString()))
				return mPager.getChildAt(i);
		return null;
	}

	/**
	 * Peeks instead of taking the intent, so it stays queued and the check can be repeated inside
	 * waitFor.
	 */
	private static boolean isTierStarted(LocationActivity pActivity) {
		Intent mIntent = shadowOf(pActivity).peekNextStartedActivity();
		return mIntent != null && TierActivity.class.getName().equals(mIntent.getComponent().getClassName());
	}

	@Test
	public void showsSectionsListPagesAndBackgroundByOrientation() throws Exception {
		LocationActivity mActivity = open(1);
		// All three must hold before asserting: the Shopping page exists, its section image has a
		// bitmap, and the window background has one.
		waitFor(() -> page(mActivity, "Shopping") != null && bitmapOf(page(mActivity, "Shopping"), R.id.sectionImage) != null
			&& bitmapOf(mActivity.getWindow().getDecorView(), R.id.background) != null);
		// Position 1 is the second section of location 1.
		assertEquals("Estacionamiento", ((Section) list(mActivity).getAdapter().getItem(1)).getName());
		View mPage = page(mActivity, "Shopping");
		assertEquals(Color.WHITE, ((TextView) mPage.findViewById(R.id.sectionName)).getCurrentTextColor());
		// Portrait images are 24 x 40, landscape ones 40 x 24.
		assertEquals(40, bitmapOf(mActivity.getWindow().getDecorView(), R.id.background).getHeight());

		// The "+land" qualifier applies only to activities opened afterwards, so this second open
		// of location 1 loads the landscape background, which is 24 high.
		RuntimeEnvironment.setQualifiers("+land");
		View mLand = open(1).getWindow().getDecorView();
		waitFor(() -> bitmapOf(mLand, R.id.background) != null);
		assertEquals(24, bitmapOf(mLand, R.id.background).getHeight());
	}

	@Test
	public void choosingASectionLoadsItsTiersAndOpensTheTierScreen() throws Exception {
		// Cleared first so the wait below can only succeed through the points that this choice
		// loads, not through a flag left by an earlier test.
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		LocationActivity mActivity = open(1);
		waitFor(() -> list(mActivity).getAdapter().getCount() == 2);
		// Clicking position 1 picks the second section, so SectionId becomes 2 and its first tier
		// is "Nivel -1".
		shadowOf(list(mActivity)).performItemClick(1);
		waitFor(() -> isTierStarted(mActivity) && GlobalSpace.PlaceInfo.SectionPointsLoaded);
		assertEquals(2, GlobalSpace.PlaceInfo.SectionId);
		assertEquals("Nivel -1", GlobalSpace.PlaceInfo.TiersData.get(0).getName());
	}

	@Test
	public void aSingleSectionOpensItsTiersDirectly() throws Exception {
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		// Location 2 skips the list and goes straight to the tier screen of its section, id 3.
		LocationActivity mActivity = open(2);
		waitFor(() -> isTierStarted(mActivity) && GlobalSpace.PlaceInfo.SectionPointsLoaded);
		assertEquals(3, GlobalSpace.PlaceInfo.SectionId);
		assertEquals("Hall central", GlobalSpace.PlaceInfo.TiersData.get(0).getName());
	}

	@Test
	public void locationRevisionDecidesBetweenStoredCopyAndDownload() throws Exception {
		LocationActivity mActivity = open(1);
		waitFor(() -> list(mActivity).getAdapter().getCount() == 2);
		// Renames a section on the server without changing the revision. The next open still lists
		// "Shopping", which shows the stored copy was used.
		editData("Name=\"Shopping\"", "Name=\"Shopping Sur\"");
		LocationActivity mStored = open(1);
		waitFor(() -> list(mStored).getAdapter().getCount() == 2);
		assertEquals("Shopping", ((Section) list(mStored).getAdapter().getItem(0)).getName());

		// The matched text includes the longitude, so it picks out the Revision attribute that
		// follows it. Raising that revision from 2 to 3 makes the next open download again and
		// list "Shopping Sur".
		editData("Longitude=\"-58380000\" Revision=\"2\"", "Longitude=\"-58380000\" Revision=\"3\"");
		LocationActivity mNew = open(1);
		waitFor(() -> list(mNew).getAdapter().getCount() == 2);
		assertEquals("Shopping Sur", ((Section) list(mNew).getAdapter().getItem(0)).getName());
	}

	@Test
	public void sectionsAnswerThatIsNotCruxXmlIsNeitherStoredNorListed() throws Exception {
		LocationActivity mActivity = open(3);
		// The wait screen going invisible marks the end of loading, even though nothing gets
		// listed.
		waitFor(() -> mActivity.findViewById(R.id.section_wait_screen).getVisibility() == View.INVISIBLE);
		assertEquals(0, list(mActivity).getAdapter().getCount());
		// The answer for location 3 is not written to locations/3/sections.xml, and no dialog is
		// shown.
		assertFalse(FileManager.getFile("locations/3", "sections.xml").exists());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
