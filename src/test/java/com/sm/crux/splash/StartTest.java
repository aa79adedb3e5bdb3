/*
 * Runs the start sequence of SplashActivity against iServer and checks each outcome the sequence
 * can lead to: the welcome message followed by Home, a required update, a server status that is
 * not OK, and no network. start() builds a fresh SplashActivity into iSplash and returns the first
 * AlertDialog it shows, so every check of started intents or finishing reads that field. Files are
 * put under the Crux folder of external storage beforehand to see which start paths remove them or
 * use them. editData swaps a piece of the server's data before start is called.
 */
package com.sm.crux.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sm.crux.CruxTestCase;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.home.HomeActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends CruxTestCase {

	private SplashActivity iSplash;

	/**
	 * iSplash is replaced on each call, so a test that starts twice checks only the latest
	 * activity.
	 */
	private AlertDialog start() throws Exception {
		iSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return waitForAlertDialog();
	}

	private File storeInCrux(String pPath, String pText) throws Exception {
		File mFile = new File(Environment.getExternalStorageDirectory() + "/Crux/" + pPath);
		// Parent folders are made first so that nested paths under Crux can be written.
		mFile.getParentFile().mkdirs();
		Files.write(mFile.toPath(), pText.getBytes("UTF-8"));
		return mFile;
	}

	private void click(AlertDialog pDialog, int pButton) {
		pDialog.getButton(pButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsMessagesAcceptOpensHomeAndChangedServerWipesStoredFiles() throws Exception {
		Context mContext = RuntimeEnvironment.getApplication();
		// The stored last_server differs from iServer's address. After start the stored file is
		// gone and last_server holds the new address, so a change of server wipes the stored
		// files.
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("last_server", "127.0.0.1:1").commit();
		File mStored = storeInCrux("locations/1/sections.xml", "<Crux></Crux>");
		AlertDialog mDialog = start();
		assertEquals("Crux\n\nBienvenido a Crux\n\n", messageOf(mDialog));
		assertFalse(mStored.exists());
		assertEquals(iServer.getAddress(), PreferenceManager.getDefaultSharedPreferences(mContext).getString("last_server", ""));
		click(mDialog, DialogInterface.BUTTON_POSITIVE);
		Intent mStarted = shadowOf(iSplash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), mStarted.getComponent().getClassName());
		assertTrue(iSplash.isFinishing());
		// Home is built from the intent that Splash started, so its title and its three feature
		// buttons come from that same launch.
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class, mStarted).setup().get();
		assertEquals("Crux", ((TextView) mHome.findViewById(R.id.txtTitle)).getText().toString());
		assertNotNull(mHome.findViewById(R.id.home_btn_feature1));
		assertNotNull(mHome.findViewById(R.id.home_btn_feature2));
		assertNotNull(mHome.findViewById(R.id.home_btn_feature3));
	}

	@Test
	public void versionBelowSupportedOpensStorePageAndKillsProcess() throws Exception {
		// Raising SupportedVersionCode from 1 to 2 makes the positive button open a VIEW intent
		// whose id query parameter is the package name and kill the process. No further activity
		// is started after that.
		editData("SupportedVersionCode=\"1\"", "SupportedVersionCode=\"2\"");
		click(start(), DialogInterface.BUTTON_POSITIVE);
		Intent mStarted = shadowOf(iSplash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mStarted.getAction());
		assertEquals("com.sm.crux", mStarted.getData().getQueryParameter("id"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(iSplash).getNextStartedActivity());
	}

	@Test
	public void serverStatusOtherThanOkShowsCannotReachHost() throws Exception {
		// Changing StatusCode from 1 to 0 is enough for the start to report CANNOT_REACH_HOST.
		editData("StatusCode=\"1\"", "StatusCode=\"0\"");
		AlertDialog mDialog = start();
		assertEquals(iSplash.getString(R.string.CANNOT_REACH_HOST), messageOf(mDialog));
	}

	@Test
	public void noNetworkShowsNoConnectionAndOffersCacheOnlyWithValidLocations() throws Exception {
		ConnectivityManager mManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info makes the start report NO_CONNECTION.
		shadowOf(mManager).setActiveNetworkInfo(null);
		AlertDialog mDialog = start();
		assertEquals(iSplash.getString(R.string.NO_CONNECTION), messageOf(mDialog));
		// Without a stored locations.xml, the negative use-cache button is not visible, and
		// positive only finishes.
		assertFalse(mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
		click(mDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(iSplash.isFinishing());

		// An empty but well-formed locations file is enough to offer use_cache. Choosing it starts
		// Home and sets GlobalSpace.UseCache.
		storeInCrux("locations.xml", "<Crux><Locations></Locations></Crux>");
		mDialog = start();
		assertEquals(iSplash.getString(R.string.NO_CONNECTION), messageOf(mDialog));
		assertEquals(iSplash.getString(R.string.use_cache), mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(mDialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(HomeActivity.class.getName(), shadowOf(iSplash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(GlobalSpace.UseCache);
	}
}
