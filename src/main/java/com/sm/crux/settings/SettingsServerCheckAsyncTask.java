/*
 * Checks in the background whether a Crux server answers at the address the user typed in
 * Settings, with a progress dialog shown meanwhile. The caller must pass the Settings activity
 * through setSettingsActivity before execute, because onPreExecute and onPostExecute both use it;
 * Settings.checkServer does this.
 */
package com.sm.crux.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.sm.crux.R;
import com.sm.crux.util.ServerConection;

public class SettingsServerCheckAsyncTask extends AsyncTask<String, Void, Boolean> {
	
	private Activity iActivity;
	private ProgressDialog iProgressDialog;
	private Settings iSettings = null;
	

	public SettingsServerCheckAsyncTask(Activity pActivity)
	{
		iActivity = pActivity;
	}
	
	@Override
	protected Boolean doInBackground(String... pURLs) {
		String mUrl = pURLs[0];
		boolean mIsServerReachable = ServerConection.checkServerReachability("http://"+mUrl+"/crux", iActivity);
		return mIsServerReachable;
	}
	
	@Override
	protected void onPreExecute() {
		 iProgressDialog = ProgressDialog.show(iSettings, "", (iSettings.getString(R.string.checking_connection_wait)), false);
	}
	
	@Override
	protected void onPostExecute(Boolean pResult) {
		iSettings.displayConnectionCheckResult(pResult);
		iProgressDialog.dismiss();
	}
	/**
	 * @param pSettings
	 * 			The Settings object from the application
	 * */
	public void setSettingsActivity(Settings pSettings) {
		 iSettings = pSettings;
	 }
}
