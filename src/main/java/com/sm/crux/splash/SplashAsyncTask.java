/*
 * Runs the startup checks behind the splash screen and reports the outcome to SplashActivity.
 * After a fixed 3-second pause it resets shared GlobalSpace state and initializes ServerConection.
 * It then tests the network and the configured server in turn, keeping the first failure in
 * mStatus. On the main thread, onPostExecute turns that status into either setReady or an error
 * dialog whose id is the status code.
 */
package com.sm.crux.splash;

import android.os.AsyncTask;
import android.widget.ImageView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.settings.SettingsManager;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;

import java.util.UUID;

public class SplashAsyncTask extends AsyncTask<SplashActivity, Void, SplashActivity> {
	/**
	 * Written in doInBackground and read in onPostExecute, which AsyncTask runs only after the
	 * background work has returned.
	 */
	private int mStatus;
	SplashActivity iActivity;
	
	@Override
	protected SplashActivity doInBackground(SplashActivity...pSplashScreens) {
		mStatus = ServerConection.OK;
		try {
			   Thread.sleep(3000);
			  } catch (InterruptedException e) {
			   e.printStackTrace();
			  }
		iActivity = pSplashScreens[0];
		
		GlobalSpace.UseCache = false;
		
		GlobalSpace.Avatar = new ImageView(iActivity.getApplicationContext());
		GlobalSpace.Avatar.setImageResource(R.drawable.avatar_crux3);
		ServerConection.initialize(iActivity.getApplicationContext());
		if (!ServerConection.checkConnection()) {
			// no network connection
			mStatus = ServerConection.NO_CONNECTION;
		} else {
			/*
			 * check that the configured server is reachable
			 */
			if (!ServerConection
					.checkServerReachability(ServerConection.serverUrl, iActivity)) {
				mStatus = ServerConection.CANNOT_REACH_HOST;
			} else {
				/*
				 * Clean the cache in case the last connection was
				 * to a different server
				 */
				String mCurrentServer = SettingsManager.getStringPreference(iActivity, "server_url");
				String mLastServer = SettingsManager.getStringPreference(iActivity, "last_server");
				// Stored strings default to "" when absent, so on the first successful start any
				// non-empty server_url differs from last_server and the cache is cleared.
				if(mCurrentServer.compareTo(mLastServer)!=0) {
					FileManager.deleteCruxDirectory();
					SettingsManager.setPreference(iActivity, "server_url", mCurrentServer);
					SettingsManager.setPreference(iActivity, "last_server", mCurrentServer);
				}
				// A new instance id is made only when the server was reached.
				GlobalSpace.ApplicationInstanceId = UUID.randomUUID().toString();	
			}
		}
		return iActivity;
	}

	@Override
	protected void onPostExecute(SplashActivity pSplashScreen) {
		// Any status other than OK becomes the dialog id, which onCreateDialog maps to its message.
		if (mStatus == ServerConection.OK) 
			pSplashScreen.setReady();
		else
			pSplashScreen.showDialog(mStatus);
			
	}
}
