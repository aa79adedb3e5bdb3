/*
 * Exercises the tier map of location 1 section 1, opened by openTier, through its zoom controls,
 * tier arrows, locate button, where-is dialog, pin group menu, route tracing and pin popups.
 * Position and focus arrive as "current_position" and "current_focus" broadcasts. Most checks read
 * the shared GlobalSpace.PlaceInfo state that TierActivity updates. Drawing tests hand TierView a
 * SurfaceHolder built by screenOf over an in-memory Bitmap, poll with waitFor until the map, pins
 * or segments appear, and destroy the surface at the end. Static helpers send positions, trace a
 * route and tap a pin, so the tests share the same coordinates.
 */
package com.sm.crux.tier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.path.PathPoint;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.sd.Interpreter;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.Position;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the tier map, each from its start, on tier 0 of location 1 section 1.
 */
public class TierActivityTest extends CruxTestCase {

	/**
	 * GlobalSpace.PlaceInfo is shared static state, so the mode is set again before every test.
	 */
	@Before
	public void beaconMode() {
		// The world answer's LPSMode is N.
		GlobalSpace.PlaceInfo.LPSMode = false;
	}

	/**
	 * Whether a screen pixel shows the colour, allowing for the map buffer's RGB_565 rounding.
	 */
	static boolean shows(int pPixel, int pColor) {
		// Compares the bytes at shifts 0, 8 and 16 and ignores alpha. Each may differ by up to 8,
		// because RGB_565 keeps only 5 or 6 bits per channel. Example: 0xC8 stored in 5 bits can
		// come back as 0xCE, a difference of 6, which is within the allowance.
		for (int bShift = 0; bShift < 24; bShift += 8)
			if (Math.abs((pPixel >> bShift & 0xFF) - (pColor >> bShift & 0xFF)) > 8)
				return false;
		return true;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withCacheOnlyThePlaceholderStaysElseAChunkIsDownloadedStoredAndDrawnThenReadFromItsFile() throws Exception {
		TierActivity mActivity = openTier(true).get();
		TierView mView = mActivity.iTierView;
		Bitmap mScreen = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
		// Pixels the view draws through this holder are read back from mScreen.
		SurfaceHolder mHolder = screenOf(mScreen);
		// The screen's top left corner shows the map around (450 - 160, 300 - 170): chunk row 0 column 0.
		File mChunk = FileManager.getFile("locations/1/sections/1/Tiers", "z1t0r0c0.crx");
		GlobalSpace.UseCache = true;
		mView.surfaceCreated(mHolder);
		// The placeholder's own corner pixel is the colour expected while no chunk has been drawn.
		int mLoading = Interpreter.cPlaceholder.getPixel(0, 0);
		waitFor(() -> shows(mScreen.getPixel(5, 5), mLoading));
		// Time for the chunk loader to go through the whole map; it must not fetch any chunk.
		Thread.sleep(500);
		// With UseCache set, the corner still shows the placeholder after the wait and the Tiers
		// folder is empty, so no chunk was downloaded.
		assertTrue(shows(mScreen.getPixel(5, 5), mLoading));
		assertEquals(0, mChunk.getParentFile().list().length);
		mView.surfaceDestroyed(mHolder);

		// With UseCache off, the chunk is fetched, drawn in 0xC8B496 and stored, and its file must
		// be exactly 180000 bytes.
		GlobalSpace.UseCache = false;
		mView.surfaceCreated(mHolder);
		waitFor(() -> shows(mScreen.getPixel(5, 5), 0xC8B496));
		assertEquals(180000, mChunk.length());
		mView.surfaceDestroyed(mHolder);

		// The server's chunks change colour; the stored one is drawn.
		editData("ChunkColor=\"#C8B496\"", "ChunkColor=\"#000080\"");
		// Clearing the screen makes sure the colour seen next is drawn anew. Since the server now
		// sends chunks in another colour, seeing 0xC8B496 proves the stored file was drawn.
		mScreen.eraseColor(0);
		mView.surfaceCreated(mHolder);
		waitFor(() -> shows(mScreen.getPixel(5, 5), 0xC8B496));
		mView.surfaceDestroyed(mHolder);
	}

	/**
	 * The user's position as the positioning sends it: a map point and the current zoom level.
	 */
	static void sendPosition(int pX, int pY, int pTier) {
		Intent mIntent = new Intent("current_position");
		mIntent.putExtra("point_x", pX);
		mIntent.putExtra("point_y", pY);
		mIntent.putExtra("point_z", pTier);
		// The zoom level is taken from the current PlaceInfo, so the point is given at the zoom
		// now shown.
		mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
		GlobalSpace.TierActivityGlobal.sendBroadcast(mIntent);
		// Runs the broadcast receiver before the caller's asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void zoomRescalesFocusAndAvatarAndDisablesTheControlsAtTheEnds() throws Exception {
		TierActivity mActivity = openTier(true).get();
		// At zoom 1 only zoom in is enabled, so zoom 1 is the lowest level.
		View mZoomOut = mActivity.iZoomControls.getChildAt(0);
		View mZoomIn = mActivity.iZoomControls.getChildAt(1);
		assertTrue(mZoomIn.isEnabled());
		assertFalse(mZoomOut.isEnabled());
		sendPosition(100, 120, 0);

		// Zoom in doubles both the focus and the avatar: the focus (450, 300) becomes (900, 600)
		// and the avatar (100, 120) becomes (200, 240). Level 2 is the top, so zoom in is disabled
		// there. Zoom out halves both back.
		mZoomIn.performClick();
		assertEquals(2, GlobalSpace.PlaceInfo.ZoomLevel);
		assertEquals(900, GlobalSpace.PlaceInfo.X);
		assertEquals(600, GlobalSpace.PlaceInfo.Y);
		assertEquals(200, GlobalSpace.PlaceInfo.AvatarPosition.iX);
		assertEquals(240, GlobalSpace.PlaceInfo.AvatarPosition.iY);
		assertFalse(mZoomIn.isEnabled());
		assertTrue(mZoomOut.isEnabled());

		mZoomOut.performClick();
		assertEquals(1, GlobalSpace.PlaceInfo.ZoomLevel);
		assertEquals(450, GlobalSpace.PlaceInfo.X);
		assertEquals(300, GlobalSpace.PlaceInfo.Y);
		assertEquals(100, GlobalSpace.PlaceInfo.AvatarPosition.iX);
		assertEquals(120, GlobalSpace.PlaceInfo.AvatarPosition.iY);
		assertTrue(mZoomIn.isEnabled());
		assertFalse(mZoomOut.isEnabled());
	}

	@Test
	public void tierUpAndDownChangeTierTitleAndArrows() throws Exception {
		TierActivity mActivity = openTier(true).get();
		TextView mTitle = (TextView) mActivity.findViewById(R.id.txtTitle);
		// Tier 0 is the lowest and tier 1 the highest of this section, so only one arrow is
		// enabled at each end.
		assertEquals("Planta baja", mTitle.getText().toString());
		assertTrue(mActivity.iBtnUp.isEnabled());
		assertFalse(mActivity.iBtnDown.isEnabled());

		mActivity.iBtnUp.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, GlobalSpace.PlaceInfo.TierId);
		assertEquals("Primer piso", mTitle.getText().toString());
		assertFalse(mActivity.iBtnUp.isEnabled());
		assertTrue(mActivity.iBtnDown.isEnabled());

		mActivity.iBtnDown.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, GlobalSpace.PlaceInfo.TierId);
		assertEquals("Planta baja", mTitle.getText().toString());
		assertTrue(mActivity.iBtnUp.isEnabled());
		assertFalse(mActivity.iBtnDown.isEnabled());
	}

	@Test
	public void locateCentresOnThePositionAndFollowsItUntilAZoomOrTierChange() throws Exception {
		TierActivity mActivity = openTier(true).get();
		mActivity.iBtnLocate.performClick();
		// Before any position arrives, locate only shows a toast and does not turn following on.
		assertEquals("Aun no se determino su posición actual", ShadowToast.getTextOfLatestToast());
		assertFalse(GlobalSpace.CenterLocation);
		sendPosition(100, 120, 0);
		mActivity.iBtnLocate.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a position, locate centres the focus on it, sets CenterLocation and disables
		// itself. Later positions, such as (400, 100), move the focus with them.
		assertTrue(GlobalSpace.CenterLocation);
		assertFalse(mActivity.iBtnLocate.isEnabled());
		assertEquals(100, GlobalSpace.PlaceInfo.X);
		assertEquals(120, GlobalSpace.PlaceInfo.Y);
		sendPosition(400, 100, 0);
		assertEquals(400, GlobalSpace.PlaceInfo.X);
		assertEquals(100, GlobalSpace.PlaceInfo.Y);

		// A zoom stops following: CenterLocation clears and locate is enabled again. The next
		// position no longer moves the focus, which stays at 800, twice the last followed x of
		// 400.
		mActivity.iZoomControls.getChildAt(1).performClick();
		assertFalse(GlobalSpace.CenterLocation);
		assertTrue(mActivity.iBtnLocate.isEnabled());
		sendPosition(100, 120, 0);
		assertEquals(800, GlobalSpace.PlaceInfo.X);

		// At zoom 2, locate centres on the position scaled by 2, so (100, 120) becomes (200, 240).
		// A tier change then stops following just as a zoom does.
		mActivity.iBtnLocate.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, GlobalSpace.PlaceInfo.X);
		assertEquals(240, GlobalSpace.PlaceInfo.Y);
		mActivity.iBtnUp.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(GlobalSpace.CenterLocation);
		assertTrue(mActivity.iBtnLocate.isEnabled());
	}

	@Test
	public void whereIsFindsAPinByCategoryAndFilterAndFocusesOnIt() throws Exception {
		TierActivity mActivity = openTier(true).get();
		mActivity.findViewById(R.id.btnSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog mDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(mDialog.isShowing());
		TabHost mTabs = (TabHost) mDialog.findViewById(R.id.where_is_tabhost);
		// The indicator label is read through two shadows: first the TabHost's spec with tag 1,
		// then that spec's indicator.
		assertEquals("Tiendas", shadowOf(shadowOf(mTabs).getSpecByTag("1")).getIndicatorLabel());
		// A device shows the first tab by itself; Robolectric's TabHost waits for the choice.
		mTabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		Spinner mCategories = (Spinner) mDialog.findViewById(R.id.spnCategory);
		Spinner mSubCategories = (Spinner) mDialog.findViewById(R.id.spnSubCategory);
		ListView mPins = (ListView) mDialog.findViewById(R.id.lstDestinations);
		// At the start there are two categories, two sub-categories and two pins. Choosing
		// category 1 narrows the sub-categories to one and puts the Sanitarios planta baja pin
		// first.
		assertEquals(2, mCategories.getCount());
		assertEquals(2, mSubCategories.getCount());
		assertEquals(2, mPins.getCount());
		mCategories.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mSubCategories.getCount());
		assertEquals("Sanitarios planta baja", ((SinglePin) mPins.getItemAtPosition(0)).getDes());
		mCategories.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) mDialog.findViewById(R.id.whereis_filter)).setText("pizz");
		assertEquals(1, mPins.getCount());

		// Picking the pin closes the dialog and moves the focus to the pin's point (680, 120) on
		// tier 1. Pizzeria is then visible in a 900 by 600 box on tier 1.
		mPins.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mDialog.isShowing());
		assertEquals(680, GlobalSpace.PlaceInfo.X);
		assertEquals(120, GlobalSpace.PlaceInfo.Y);
		assertEquals(1, GlobalSpace.PlaceInfo.TierId);
		assertEquals("Pizzeria", mActivity.iPinManager.getCurrentlyVisiblePins(new Position(0, 0, 900, 600, 1, 1)).get(0).getName());
	}

	@Test
	public void beforeThePointsLoadWhereIsAndGoToOnlyAskToWait() throws Exception {
		// The antennas answer is not Crux XML: the section points never load.
		editData("MapWidth=\"900\"", "Fault=\"GetSectionAntennas\" MapWidth=\"900\"");
		TierActivity mActivity = openTier(false).get();
		mActivity.findViewById(R.id.btnSearch).performClick();
		// Both the search button and the menu item give only the wait toast, which makes two
		// toasts and no dialog.
		shadowOf(mActivity).clickMenuItem(R.id.mnuWhereIs);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Por favor, espere...", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuShowsAndHidesPinGroupsTracesTheRouteToAPointAndErasesPinsAndPath() throws Exception {
		TierActivity mActivity = openTier(true).get();
		// Covers the whole 900 by 600 map of tier 0 at zoom 1, so every pin of tier 0 counts as
		// visible.
		Position mTier0 = new Position(0, 0, 900, 600, 0, 1);
		shadowOf(mActivity).clickMenuItem(R.id.pinGroupMenu);
		AlertDialog mGroups = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, mGroups.getListView().getCount());
		// Items toggle their group. Clicking 0 and 1 shows both groups, two pins on tier 0, and
		// clicking 0 again hides its group, leaving only Sanitarios.
		shadowOf(mGroups).clickOnItem(0);
		shadowOf(mGroups).clickOnItem(1);
		assertEquals(2, mActivity.iPinManager.getCurrentlyVisiblePins(mTier0).size());
		shadowOf(mGroups).clickOnItem(0);
		assertEquals("Sanitarios", mActivity.iPinManager.getCurrentlyVisiblePins(mTier0).get(0).getName());
		assertEquals(1, mActivity.iPinManager.getCurrentlyVisiblePins(mTier0).size());

		traceFromEntradaToEscalera(mActivity);
		// The route (100, 100), (400, 100), (400, 500) has two segments, 300 plus 400 map units,
		// reported as 35m. The go-to dialog closes once the route is traced.
		assertEquals("Distancia del recorrido: 35m", ShadowToast.getTextOfLatestToast());
		assertEquals(2, mActivity.iPathManager.getCurrentlyVisibleSegments(mTier0).size());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Erasing the path and erasing the pins each clear only their own layer.
		shadowOf(mActivity).clickMenuItem(R.id.erase_path);
		assertEquals(0, mActivity.iPathManager.getCurrentlyVisibleSegments(mTier0).size());
		shadowOf(mActivity).clickMenuItem(R.id.erase_pins);
		assertEquals(0, mActivity.iPinManager.getCurrentlyVisiblePins(mTier0).size());
	}

	/**
	 * Traces the route from Entrada (point 1) to Escalera PB (point 3) through the menu's go-to list:
	 * (100, 100) to (400, 100) to (400, 500).
	 */
	static void traceFromEntradaToEscalera(TierActivity pActivity) {
		shadowOf(pActivity).clickMenuItem(R.id.mnuWhereIs);
		// In the go-to form the list items are PathPoints. Point 3 is searched for by id, so the
		// test does not depend on the list's order.
		ListView mPoints = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstDestinations);
		int mEscalera = 0;
		while (((PathPoint) mPoints.getItemAtPosition(mEscalera)).getPointId() != 3)
			mEscalera++;
		// The route starts from PlaceInfo.PointId, so the start is set just before the pick.
		GlobalSpace.PlaceInfo.PointId = 1;
		mPoints.performItemClick(null, mEscalera, 0);
	}

	@Test
	public void atZoomTwoThePinAndTheRouteAtTheScreenCentreAreDrawn() throws Exception {
		TierActivity mActivity = openTier(true).get();
		// The map chunks are not needed here.
		GlobalSpace.UseCache = true;
		mActivity.iZoomControls.getChildAt(1).performClick();
		shadowOf(mActivity).clickMenuItem(R.id.pinGroupMenu);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		traceFromEntradaToEscalera(mActivity);
		// The centre is (400, 110) at zoom 1, between Zapateria (400, 120) and the route's corner.
		Intent mFocus = new Intent("current_focus");
		mFocus.putExtra("point_x", 800);
		mFocus.putExtra("point_y", 220);
		mActivity.sendBroadcast(mFocus);
		TierView mView = mActivity.iTierView;
		SurfaceHolder mHolder = screenOf(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888));
		mView.surfaceCreated(mHolder);
		// Polls the lists of currently displayed pins and segments, which are filled as the view
		// draws.
		waitFor(() -> mActivity.iPinManager.iCurrentlyDisplayedPins.size() == 1
			&& mActivity.iPathManager.iCurrentlyDisplayedSegments.size() == 2);
		mView.surfaceDestroyed(mHolder);
	}

	/**
	 * Taps the map 2 pixels above Zapateria (400, 120), the focus being (400, 200), and gives the
	 * content of the popup shown.
	 */
	static View tapZapateria(TierView pView) {
		// The view's centre shows the focus (400, 200). Zapateria at (400, 120) is 80 pixels above
		// it at zoom 1, so 82 lands 2 pixels above the pin.
		int mX = pView.getWidth() / 2;
		int mY = pView.getHeight() / 2 - 82;
		pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mX, mY, 0));
		pView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mX, mY, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The popup is read from the latest PopupWindow of the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void pinTapShowsItsPopupWhoseButtonsOpenTheUrlAndTraceTheRoute() throws Exception {
		TierActivity mActivity = openTier(true).get();
		// The map chunks are not needed here.
		GlobalSpace.UseCache = true;
		File mPopupImage = FileManager.getFile("/locations/1/sections/1/PopupImages/", "popup_shop.png");
		// The popup image is awaited before the tap so the popup can show it; imgDescriptionPin is
		// checked below.
		waitFor(() -> mPopupImage.length() > 0);
		Intent mFocus = new Intent("current_focus");
		mFocus.putExtra("point_x", 400);
		mFocus.putExtra("point_y", 200);
		mActivity.sendBroadcast(mFocus);
		// Adds the first group's pins directly instead of going through the pin group menu.
		mActivity.addPins(GlobalSpace.PlaceInfo.PinGroupList.get(0).iPins);
		TierView mView = mActivity.iTierView;
		SurfaceHolder mHolder = screenOf(Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888));
		mView.surfaceCreated(mHolder);
		waitFor(() -> mActivity.iPinManager.iCurrentlyDisplayedPins.size() == 1);

		View mPopup = tapZapateria(mView);
		assertEquals("Zapatos y zapatillas", ((TextView) mPopup.findViewById(R.id.pinPopupTitle)).getText().toString());
		assertEquals(View.VISIBLE, mPopup.findViewById(R.id.imgDescriptionPin).getVisibility());
		// The homepage button opens the pin's URL in a VIEW intent and closes the popup. Each
		// later step taps the pin again to get a fresh popup.
		mPopup.findViewById(R.id.pin_popup_homepage_button).performClick();
		Intent mBrowser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mBrowser.getAction());
		assertEquals("http://shop.example/zapateria", mBrowser.getDataString());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		View mTrace = tapZapateria(mView).findViewById(R.id.pin_popup_trace_path_button);
		// With PointId -1 the trace button only shows the no-position toast. With PointId 1 it
		// traces the route from Entrada, again 35m.
		GlobalSpace.PlaceInfo.PointId = -1;
		mTrace.performClick();
		assertEquals("Aun no se determino su posición actual", ShadowToast.getTextOfLatestToast());
		mTrace = tapZapateria(mView).findViewById(R.id.pin_popup_trace_path_button);
		GlobalSpace.PlaceInfo.PointId = 1;
		mTrace.performClick();
		assertEquals("Distancia del recorrido: 35m", ShadowToast.getTextOfLatestToast());
		waitFor(() -> mActivity.iPathManager.iCurrentlyDisplayedSegments.size() == 2);
		mView.surfaceDestroyed(mHolder);
	}
}
