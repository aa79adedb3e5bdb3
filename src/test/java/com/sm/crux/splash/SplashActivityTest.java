/*
 * Starts SplashActivity with the stored server_url pointing at a local port where nothing listens.
 * It then polls until an AlertDialog appears and checks that the message is CANNOT_REACH_HOST and
 * that the positive button finishes the activity. This test runs on the plain
 * RobolectricTestRunner and does not extend CruxTestCase.
 */
package com.sm.crux.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sm.crux.R;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void unreachableServerShowsCannotReachHostAndCloseFinishes() throws Exception {
		int mPort;
		// Port 0 gives a free port, and closing the socket right away leaves nothing listening on
		// it.
		try (ServerSocket mSocket = new ServerSocket(0)) {
			mPort = mSocket.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
			.edit().putString("server_url", "127.0.0.1:" + mPort).commit();
		ActivityController<SplashActivity> mController = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity mActivity = mController.get();
		// Polls in 100 ms steps for at most 20 s, idling the main looper each time so posted work
		// runs. If no AlertDialog has shown by then, mDialog is still null and the lookup below
		// throws a NullPointerException.
		long mEnd = System.currentTimeMillis() + 20000;
		AlertDialog mDialog = null;
		while (mDialog == null && System.currentTimeMillis() < mEnd) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog)
				mDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		// Reads the text from the dialog's standard message view.
		TextView mMessage = (TextView) mDialog.findViewById(android.R.id.message);
		assertEquals(mActivity.getString(R.string.CANNOT_REACH_HOST), mMessage.getText().toString());
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.isFinishing());
	}
}
