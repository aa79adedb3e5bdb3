/*
 * Robolectric tests of the world screen: reaching it from Home's second dashboard button, showing
 * three locations in both the list and the map overlay, opening the one chosen, keeping the
 * progress dialog when the screen is recreated, choosing between the stored world and a download
 * by revision, and the error dialog when the revision request fails. Loading is asynchronous, so
 * each check first waits with waitFor until the adapter holds three items. The tests read global
 * state in GlobalSpace.PlaceInfo and GlobalSpace.UseCache, and data edits carry on into the later
 * steps of the same test, so step order matters.
 */
package com.sm.crux.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.home.HomeActivity;
import com.sm.crux.location.Location;
import com.sm.crux.location.LocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class WorldActivityTest extends CruxTestCase {

	/** Opens World from Home's second button and waits for the three locations. */
	private WorldActivity openWorld() throws Exception {
		// setup() takes Home through create, start and resume, so its buttons exist and can be
		// clicked.
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		mHome.findViewById(R.id.home_btn_feature2).performClick();
		// Robolectric only records the launch, so World is built by hand from this recorded intent
		// on the next line.
		Intent mIntent = shadowOf(mHome).getNextStartedActivity();
		assertEquals(WorldActivity.class.getName(), mIntent.getComponent().getClassName());
		WorldActivity mWorld = Robolectric.buildActivity(WorldActivity.class, mIntent).setup().get();
		waitFor(() -> list(mWorld).getAdapter().getCount() == 3);
		return mWorld;
	}

	private static ListView list(WorldActivity pWorld) {
		return (ListView) pWorld.findViewById(R.id.list);
	}

	private static ItemizedOverlay overlay(WorldActivity pWorld) {
		return (ItemizedOverlay) ((MapView) pWorld.findViewById(R.id.mapview)).getOverlays().get(0);
	}

	/**
	 * Each getNextStartedActivity call consumes one recorded launch, so two calls in a row check
	 * two separate launches.
	 */
	private static void assertLocationOpened(WorldActivity pWorld, int pLocationId) {
		assertEquals(pLocationId, GlobalSpace.PlaceInfo.LocationId);
		assertEquals(LocationActivity.class.getName(), shadowOf(pWorld).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsLocationsOnListAndMapAndOpensTheChosenOne() throws Exception {
		WorldActivity mWorld = openWorld();
		// The adapter holds Location objects in data order, so position 1 is the second location.
		assertEquals("Terminal", ((Location) list(mWorld).getAdapter().getItem(1)).getName());
		assertEquals(3, overlay(mWorld).size());

		// List position 1 opens location id 2 and overlay index 2 opens id 3, so for this data
		// both views map index i to id i + 1.
		shadowOf(list(mWorld)).performItemClick(1);
		assertLocationOpened(mWorld, 2);
		overlay(mWorld).onTap(2);
		assertLocationOpened(mWorld, 3);
	}

	@Test
	public void turningWhileLoadingShowsTheProgressOnTheNewScreenUntilTheLocationsCome() throws Exception {
		// The load waits until the screen has turned.
		PausedExecutorService mExecutor = new PausedExecutorService();
		// Background work now stays queued until runAll, which keeps the load unfinished while the
		// screen is recreated.
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
		ActivityController<WorldActivity> mController = Robolectric.buildActivity(WorldActivity.class).setup();
		// recreate destroys the activity and builds a new one, so get() returns the new instance.
		mController.recreate();
		WorldActivity mWorld = mController.get();
		// The dialog's context wraps the recreated activity, which shows the progress was moved
		// onto the new screen and not left on the old one.
		assertSame(mWorld, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		mExecutor.runAll();
		waitFor(() -> list(mWorld).getAdapter().getCount() == 3);
		// Once the locations arrive, the latest dialog, the progress one, must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void worldRevisionDecidesBetweenStoredCopyAndDownload() throws Exception {
		// The first open stores a copy of the world at revision 3.
		openWorld();
		// Name and LPSMode change while World Revision stays 3, so the next open must keep the
		// stored copy, with the old name and LPSMode false.
		editData("Name=\"Centro\"", "Name=\"Centro Norte\"");
		editData("LPSMode=\"N\"", "LPSMode=\"S\"");
		WorldActivity mWorld = openWorld();
		assertEquals("Centro", ((Location) list(mWorld).getAdapter().getItem(0)).getName());
		assertFalse(GlobalSpace.PlaceInfo.LPSMode);

		// Raising the revision to 4 makes the stored copy stale, so the next open must download
		// the edited name and LPSMode.
		editData("World Revision=\"3\"", "World Revision=\"4\"");
		mWorld = openWorld();
		assertEquals("Centro Norte", ((Location) list(mWorld).getAdapter().getItem(0)).getName());
		assertTrue(GlobalSpace.PlaceInfo.LPSMode);
	}

	/** The error dialog, once it has replaced the progress dialog. */
	private static AlertDialog errorDialog() throws Exception {
		// The progress dialog is shown first, so waiting only for an AlertDialog could return
		// before the error has replaced it.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return waitForAlertDialog();
	}

	@Test
	public void serverErrorGivesErrorDialogWhoseUseCacheReloadsTheStoredCopy() throws Exception {
		// A Fault attribute naming GetWorldRevision is added beside the revision, which stays 3.
		editData("World Revision=\"3\"", "World Revision=\"3\" Fault=\"GetWorldRevision\"");
		WorldActivity mWorld = Robolectric.buildActivity(WorldActivity.class).setup().get();
		AlertDialog mDialog = errorDialog();
		assertEquals(mWorld.getString(R.string.SERVER_ERROR), messageOf(mDialog));
		// In this first step nothing has been loaded yet in the test, and the negative (use cache)
		// button is hidden.
		assertEquals(View.GONE, mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click before the screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mWorld.isFinishing());

		// The fault is removed so that openWorld succeeds and stores a copy, and then it is
		// restored.
		editData(" Fault=\"GetWorldRevision\"", "");
		openWorld();
		editData("World Revision=\"3\"", "World Revision=\"3\" Fault=\"GetWorldRevision\"");
		mWorld = Robolectric.buildActivity(WorldActivity.class).setup().get();
		mDialog = errorDialog();
		// With a stored copy the negative button is offered; it sets UseCache, finishes the screen
		// and starts World again.
		mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(GlobalSpace.UseCache);
		assertTrue(mWorld.isFinishing());
		Intent mRestart = shadowOf(mWorld).getNextStartedActivity();
		assertEquals(WorldActivity.class.getName(), mRestart.getComponent().getClassName());
		WorldActivity mRestarted = Robolectric.buildActivity(WorldActivity.class, mRestart).setup().get();
		// The restarted screen lists the three locations even though the fault is still in the
		// data.
		waitFor(() -> list(mRestarted).getAdapter().getCount() == 3);
	}
}
