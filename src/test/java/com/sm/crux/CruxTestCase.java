package com.sm.crux;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.crux.section.LoadPointsTask;
import com.sm.crux.section.SectionAsyncLoadTiers;
import com.sm.crux.section.Tier;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.cruxserver.CruxServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the web service replacement on a copy of its data for each test and points the server
 * address setting at it, as a user would; the app's own start then reads it.
 */
@RunWith(CruxTestRunner.class)
public abstract class CruxTestCase {
	protected File iData;
	protected CruxServer iServer;

	@Before
	public void startServer() throws Exception {
		// One storage folder for the whole run, as on a phone: FileManager keeps its path in a constant.
		ShadowEnvironment.setExternalStorageDirectory(new File("target/sdcard").getAbsoluteFile().toPath());
		// A fresh copy for each test, so editData never changes the files under stubs and no edit
		// carries into the next test.
		iData = Files.createTempDirectory("cruxdata").toFile();
		new File(iData, "images").mkdirs();
		for (File bFile : new File("stubs/server/data/images").listFiles())
			Files.copy(bFile.toPath(), new File(iData, "images/" + bFile.getName()).toPath());
		Files.copy(new File("stubs/server/data/crux.xml").toPath(), new File(iData, "crux.xml").toPath());
		// The address is read back from the server below rather than built here, since the port
		// passed in is 0.
		iServer = CruxServer.start(0, iData);
		Context mContext = RuntimeEnvironment.getApplication();
		// Both keys point at this server, and commit writes them synchronously, so
		// ServerConection.initialize reads the new address.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit()
			.putString("server_url", iServer.getAddress()).putString("last_server", iServer.getAddress()).commit();
		ServerConection.initialize(mContext);
		// target/sdcard is shared by the whole run, so files stored by an earlier test are removed
		// and every test downloads again.
		FileManager.deleteCruxDirectory();
		// GlobalSpace is static and outlives a test, so its flags are set again before each one.
		GlobalSpace.UseCache = false;
		// No networks by default; a test that needs scan results sets its own.
		shadowOf((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<ScanResult>());
	}

	@After
	public void stopServer() {
		iServer.stop();
	}

	/**
	 * Replaces text in the served data, e.g. a revision or a Fault attribute.
	 */
	protected void editData(String pFrom, String pTo) throws Exception {
		File mFile = new File(iData, "crux.xml");
		String mData = new String(Files.readAllBytes(mFile.toPath()), StandardCharsets.UTF_8);
		// Fails with the searched text as its message when it is absent. Without this, a test
		// could silently run against unchanged data. Every occurrence is replaced, not just the
		// first.
		assertTrue(pFrom, mData.contains(pFrom));
		Files.write(mFile.toPath(), mData.replace(pFrom, pTo).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Runs the main looper, letting background tasks and the server work, until the condition
	 * holds; fails after 20 seconds.
	 */
	public static void waitFor(Callable<Boolean> pCondition) throws Exception {
		// The deadline is 20000 ms from now.
		long mEnd = System.currentTimeMillis() + 20000;
		while (true) {
			// Queued main-looper tasks run before each check; background threads and the server
			// keep working during the sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (pCondition.call())
				return;
			// The deadline is checked only after the condition, so a condition that holds at the
			// deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < mEnd);
			Thread.sleep(50);
		}
	}

	/**
	 * Opens tier 0 of location 1 section 1 as LocationActivity does: the tier loader, then the
	 * points load from its listener; waits for the points when asked.
	 */
	public static ActivityController<TierActivity> openTier(boolean pWaitPoints) throws Exception {
		GlobalSpace.PlaceInfo.LocationId = 1;
		GlobalSpace.PlaceInfo.SectionId = 1;
		GlobalSpace.PlaceInfo.TierId = 0;
		// Both flags are cleared so that the wait below sees this load and not one from an earlier
		// test.
		GlobalSpace.PlaceInfo.TiersLoaded = false;
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		// The splash makes the avatar view.
		GlobalSpace.Avatar = new ImageView(RuntimeEnvironment.getApplication());
		GlobalSpace.Avatar.setImageResource(R.drawable.avatar_crux3);
		// No content resolver and no new version, so the points are read as the app's map opening
		// reads them.
		final LoadPointsTask.OnLoadPointsListener mPoints = new LoadPointsTask.OnLoadPointsListener() {
			public ContentResolver doGetContentResolver() { return null; }
			public boolean newVersion() { return false; }
		};
		new SectionAsyncLoadTiers().execute(new SectionAsyncLoadTiers.OnLoadTiersListener() {
			public int getOrientation() { return 1; }
			public void onProgressUpdate(Tier pTier) {}
			// The points load starts only once the tiers have loaded, the same order the app uses.
			public void onTiersLoaded(int pStatus) { new LoadPointsTask().execute(mPoints); }
			public void onNewVersion() {}
			public void onLoadBackgroundTask(boolean pNewVersion, String pUrl) {}
		});
		waitFor(() -> GlobalSpace.PlaceInfo.TiersLoaded && (!pWaitPoints || GlobalSpace.PlaceInfo.SectionPointsLoaded));
		// setup runs create, start and resume only after the tier data is in GlobalSpace, so the
		// activity finds it there.
		ActivityController<TierActivity> mController = Robolectric.buildActivity(TierActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return mController;
	}

	/**
	 * A surface whose canvas is a bitmap (none without one), so the TierView's own loop draws on it
	 * (the stand-in surface gives no canvas); a short pause per frame keeps the loop from spinning.
	 */
	public static SurfaceHolder screenOf(final Bitmap pScreen) {
		return new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				try {
					// 20 ms per frame caps the drawing loop at about 50 frames a second.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// Keeps the interrupt flag set and gives no canvas, so the loop sees it has
					// been asked to stop.
					Thread.currentThread().interrupt();
					return null;
				}
				return pScreen == null ? null : new Canvas(pScreen);
			}
		};
	}

	/**
	 * Waits for an alert dialog on screen and gives it.
	 */
	public static AlertDialog waitForAlertDialog() throws Exception {
		// Only a showing AlertDialog counts; a dismissed one, or another kind of dialog, keeps the
		// wait going.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * The message of an alert dialog; fails if the dialog has no view with android.R.id.message.
	 */
	public static String messageOf(Dialog pDialog) {
		return ((TextView) pDialog.findViewById(android.R.id.message)).getText().toString();
	}
}
