/*
 * Checks the advertising on the tier screen. The banner's action, changed between rounds with
 * editData, opens a link, moves the focus or shows a pin group. Venue ads appear beside the avatar
 * at a point and last for a span. Time is passed by advancing the main looper's clock with
 * idleFor, so ad spans and re-request times run out without real waiting. The banner state is kept
 * in the static cAdvertisingRunnable field, which the first test clears through reflection.
 */
package com.sm.crux.tier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.advertisement.Action;
import com.sm.crux.advertisement.AdvertisingRunnable;
import com.sm.crux.pin.Pin;
import com.sm.crux.util.Position;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class TierAdsTest extends CruxTestCase {

	/** Location 1 section 1 opened as the app does: tiers, then points, then the tier screen. */
	private static ActivityController<TierActivity> open() throws Exception {
		// Beacon mode is set before opening, since PlaceInfo is shared static state.
		GlobalSpace.PlaceInfo.LPSMode = false;
		return openTier(true);
	}

	private static void idleFor(int pSeconds) {
		// Runs every main looper task due within the given seconds of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(pSeconds));
	}

	@Test
	public void adBannerShowsRunsItsActionHidesAsksAgainAndStopsOnPause() throws Exception {
		// The field is looked up by its name, so renaming it breaks this test.
		Field mInstance = AdvertisingRunnable.class.getDeclaredField("cAdvertisingRunnable");
		mInstance.setAccessible(true);
		mInstance.set(null, null); // a fresh app process
		ActivityController<TierActivity> mController = open();
		TierActivity mActivity = mController.get();
		View mAdLayout = mActivity.findViewById(R.id.adLayout);
		ImageView mAd = mActivity.findViewById(R.id.imgAdd);
		assertEquals(View.VISIBLE, mAdLayout.getVisibility());
		Bitmap mImage = ((BitmapDrawable) mAd.getDrawable()).getBitmap();
		// The 64x16 image is scaled to the banner height of 50 while keeping its 4 to 1 ratio,
		// which gives 200x50.
		assertEquals("64x16 into 320x50", "200x50", mImage.getWidth() + "x" + mImage.getHeight());
		mAd.performClick();
		Intent mIntent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mIntent.getAction());
		assertEquals("http://ads.example/promo", mIntent.getDataString());

		idleFor(10); // its span
		assertEquals(View.GONE, mAdLayout.getVisibility());
		// Once hidden, the banner no longer opens anything on a click.
		mAd.performClick();
		assertNull(shadowOf(mActivity).getNextStartedActivity());

		// The action becomes a go-to of (700, 100) on tier 1. Zooming in first makes the ratio 2,
		// so the focus lands on (1400, 200). The 20 seconds added to the earlier 10 reach the 30 s
		// re-request.
		editData("TypeId=\"2\" URL=\"http://ads.example/promo\"", "TypeId=\"3\" X=\"700\" Y=\"100\" TierId=\"1\"");
		mActivity.iZoomControls.getChildAt(1).performClick(); // zoom in: ratio 2
		idleFor(20); // RerequestTime 30
		assertEquals(View.VISIBLE, mAdLayout.getVisibility());
		mAd.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1400,200,1", GlobalSpace.PlaceInfo.X + "," + GlobalSpace.PlaceInfo.Y + "," + GlobalSpace.PlaceInfo.TierId);

		editData("TypeId=\"3\" X=\"700\" Y=\"100\" TierId=\"1\"", "TypeId=\"4\" PinGroupId=\"2\"");
		idleFor(30);
		mAd.performClick();
		// Group 2's pin is looked for at zoom 2, in the 1800 by 1200 box of tier 0.
		Pin mPin = mActivity.iPinManager.getCurrentlyVisiblePins(new Position(0, 0, 1800, 1200, 0, 2)).get(0);
		assertEquals("Sanitarios", mPin.getName());

		// After the pause, 60 s pass but the action is still the same object and the layout stays
		// visible, so no new request ran.
		Action mLast = GlobalSpace.Advertising.AdvertismentAction;
		mController.pause();
		idleFor(60);
		assertSame(mLast, GlobalSpace.Advertising.AdvertismentAction);
		assertEquals(View.VISIBLE, mAdLayout.getVisibility());
	}

	@Test
	public void aVenueWithoutFramesShowsThePinImageAtItsPoint() throws Exception {
		// With both frames removed, the venue still shows as a one-frame animation at its point.
		editData("<Frame Order=\"1\" Image=\"venue_a.png\" Span=\"300\"/>", "");
		editData("<Frame Order=\"2\" Image=\"venue_b.png\" Span=\"300\"/>", "");
		TierActivity mActivity = open().get();
		GlobalSpace.PlaceInfo.PointId = 1;
		mActivity.sendBroadcast(new Intent("current_position").putExtra("point_x", 100).putExtra("point_y", 100)
				.putExtra("point_z", 0).putExtra("point_zoomlevel", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, mActivity.iAvatarLayer.getChildCount()); // the avatar and the venue
		assertEquals(1, ((AnimationDrawable) mActivity.iAvatarLayer.getChildAt(1).getBackground()).getNumberOfFrames());
	}

	@Test
	public void venueAdsShowAtTheirPointOpenTheirPopupAndGoAfterTheirSpan() throws Exception {
		// 2026-05-31 21:45 UTC: the milliseconds cut to an int wrap within the venue's span.
		SystemClock.setCurrentTimeMillis(414 * (1L << 32) + Integer.MAX_VALUE - 30000);
		TierActivity mActivity = open().get();
		// The venue list, one of its animation frames and its popup image must all be stored under
		// this section folder.
		File mFolder = new File("target/sdcard/Crux/locations/1/sections/1");
		assertTrue(new String(Files.readAllBytes(new File(mFolder, "venues.xml").toPath())).contains("<BaseTime>"));
		assertTrue(new File(mFolder, "VenueAnimations/venue_b.png").length() > 0);
		assertTrue(new File(mFolder, "PopupImages/venue_popup.png").length() > 0);

		GlobalSpace.PlaceInfo.PointId = 1; // as the positioning sends it
		mActivity.sendBroadcast(new Intent("current_position").putExtra("point_x", 100).putExtra("point_y", 100)
				.putExtra("point_z", 0).putExtra("point_zoomlevel", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, mActivity.iAvatarLayer.getChildCount()); // the avatar and the venue
		View mVenue = mActivity.iAvatarLayer.getChildAt(1);
		assertTrue(mVenue.getBackground() instanceof AnimationDrawable);
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mVenue.getLayoutParams();
		assertEquals("avatar at 100,100, venue 16x16 at 150,120", "492,312", mParams.leftMargin + "," + mParams.topMargin);

		// Clicking the venue opens its popup with the title, the image and a button that opens the
		// venue's URL.
		mVenue.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow mPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(mPopup.isShowing());
		View mContent = mPopup.getContentView();
		assertEquals("Promocion de la entrada", ((TextView) mContent.findViewById(R.id.venuePopupTitle)).getText().toString());
		assertTrue(((ImageView) mContent.findViewById(R.id.imgDescriptionVenue)).getDrawable() instanceof BitmapDrawable);
		mContent.findViewById(R.id.venue_popup_open_url_button).performClick();
		assertEquals("http://venue.example/promo", shadowOf(mActivity).getNextStartedActivity().getDataString());

		// From here the stored list is used. After the 60 s re-request, the venue view is the same
		// object and keeps its old description until its span ends. After 60 + 3539 + 1 = 3600 s,
		// and past the int wrap, it is removed and the list is empty.
		GlobalSpace.UseCache = true;
		editData("Des=\"Promocion de la entrada\"", "Des=\"Otra\"");
		idleFor(60); // RerequestTime: the stored list is read again
		mVenue = mActivity.iAvatarLayer.getChildAt(1);
		idleFor(3539); // the rest of its span
		assertSame(mVenue, mActivity.iAvatarLayer.getChildAt(1));
		assertEquals("Promocion de la entrada", GlobalSpace.PlaceInfo.VenueAdList.get(0).iVenueDes);
		idleFor(1);
		assertEquals(1, mActivity.iAvatarLayer.getChildCount());
		assertTrue(GlobalSpace.PlaceInfo.VenueAdList.isEmpty());
	}
}
