/*
 * Drives the Settings preference screen the way a user would: it taps a preference row, fills in
 * that row's dialog and presses the dialog's buttons, idling the main looper after each step so
 * that posted work runs. A server address is checked either against the address of iServer or
 * against a local port that has just been closed, and the tests read the message of the answer
 * dialog, the activity's result code and the stored preference. One test opens Settings from
 * HomeActivity for a result, so the EXIT result can be handed back to that same HomeActivity.
 * Another test checks that the cache erase removes the Crux folder only on the positive button.
 */
package com.sm.crux.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListAdapter;

import com.sm.crux.CruxTestCase;
import com.sm.crux.R;
import com.sm.crux.home.HomeActivity;
import com.sm.crux.splash.SplashActivity;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends CruxTestCase {

	/**
	 * Taps the preference in the settings list, as the user does, and gives the dialog it opens.
	 */
	private AlertDialog tap(Settings pSettings, String pKey) {
		// Finds the row by identity, comparing each adapter item with the Preference object
		// itself. The loop has no stop other than a match, so the key must be on the root screen.
		ListAdapter mAdapter = pSettings.getPreferenceScreen().getRootAdapter();
		int mPosition = 0;
		while (mAdapter.getItem(mPosition) != pSettings.findPreference(pKey))
			mPosition++;
		pSettings.getListView().performItemClick(null, mPosition, mAdapter.getItemId(mPosition));
		// Runs the click handling that opens the preference dialog, so the latest dialog read next
		// is that one.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog pDialog, int pButton) {
		((AlertDialog) pDialog).getButton(pButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Enters a server address in its preference dialog and waits, past the progress dialog, for the
	 * check's answer.
	 */
	private AlertDialog enterServer(Settings pSettings, String pAddress) throws Exception {
		AlertDialog mDialog = tap(pSettings, "server_url");
		((EditTextPreference) pSettings.findPreference("server_url")).getEditText().setText(pAddress);
		click(mDialog, DialogInterface.BUTTON_POSITIVE);
		// The check shows a ProgressDialog first, so waiting until the latest dialog is something
		// else means the answer has come. The two asserts then check that the dialog shown just
		// before the answer was the progress one and that it has been dismissed.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		List<Dialog> mShown = ShadowDialog.getShownDialogs();
		assertTrue(mShown.get(mShown.size() - 2) instanceof ProgressDialog);
		assertFalse(mShown.get(mShown.size() - 2).isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void reachableServerFoundYesExitsAndHomeRestartsSplash() throws Exception {
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		mHome.findViewById(R.id.home_btn_feature3).performClick();
		ShadowActivity.IntentForResult mForResult = shadowOf(mHome).getNextStartedActivityForResult();
		// Building Settings from the intent that HomeActivity started for a result lets the result
		// code be fed back to the same HomeActivity below.
		Settings mSettings = Robolectric.buildActivity(Settings.class, mForResult.intent).setup().get();
		AlertDialog mDialog = enterServer(mSettings, iServer.getAddress());
		assertEquals(mSettings.getString(R.string.active_server_found), messageOf(mDialog));
		click(mDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(mSettings.isFinishing());
		assertEquals(Settings.EXIT, shadowOf(mSettings).getResultCode());
		// Hands Settings' result code to HomeActivity as an activity result; with EXIT, Home must
		// finish and start SplashActivity.
		shadowOf(mHome).receiveResult(mForResult.intent, shadowOf(mSettings).getResultCode(), null);
		assertTrue(mHome.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerShowsCannotReachAndKeepsAddress() throws Exception {
		String mAddress;
		// Port 0 takes a free port, and closing the socket at once leaves that port with nothing
		// listening, so the connection check fails.
		try (ServerSocket mSocket = new ServerSocket(0)) {
			mAddress = "127.0.0.1:" + mSocket.getLocalPort();
		}
		Settings mSettings = Robolectric.buildActivity(Settings.class).setup().get();
		AlertDialog mDialog = enterServer(mSettings, mAddress);
		assertEquals(mSettings.getString(R.string.CANNOT_REACH_HOST), messageOf(mDialog));
		// The neutral button closes the error without leaving Settings. The address is still saved
		// even though its host could not be reached.
		click(mDialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(mSettings.isFinishing());
		assertEquals(mAddress, SettingsManager.getStringPreference(mSettings, "server_url"));
	}

	@Test
	public void eraseCacheEmptiesCruxFolderOnlyOnYes() throws Exception {
		// The file sits several folders deep, so the erase must remove nested content and the Crux
		// folder itself, not only top-level files.
		File mStored = new File(Environment.getExternalStorageDirectory() + "/Crux/locations/1/sections.xml");
		mStored.getParentFile().mkdirs();
		mStored.createNewFile();
		Settings mSettings = Robolectric.buildActivity(Settings.class).setup().get();
		// Negative comes first: the file must survive a cancelled erase, and only then must the
		// positive button remove the whole Crux directory.
		click(tap(mSettings, "erase_cache"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(mStored.exists());
		click(tap(mSettings, "erase_cache"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Environment.getExternalStorageDirectory() + "/Crux").exists());
	}
}
