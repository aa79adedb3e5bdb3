package com.sm.crux.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.sm.crux.R;

public class Settings extends PreferenceActivity {
	public static final int EXIT = 100;
	private ProgressDialog iProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// A new server address is checked as soon as it is entered; the value is kept either way.
		findPreference("server_url").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference pPreference, Object pNewValue) {
				checkServer((String) pNewValue);
				return true;
			}
		});
		// FLAG_DEBUGGABLE is a bit in the flags mask, so any nonzero AND result means the build is
		// debuggable.
		boolean lDebuggable = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		/*
		 * Don't show the LPS Beacon preference in debuggable application instances
		 */
		if(lDebuggable) {
			// The "lps_beacon" category is removed from the screen only in debuggable instances,
			// so release builds keep it.
			PreferenceCategory preferenceCategory = (PreferenceCategory)  getPreferenceManager().findPreference("lps_beacon");
			getPreferenceScreen().removePreference(preferenceCategory);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Displays a dialog to let the user know that the server connection is being tested
	 * */
	void showProgressDialog() {
		// The indeterminate dialog stays up until dismissProgressDialog is called; calling dismiss
		// before show would throw on the null field.
		iProgressDialog = ProgressDialog.show(this, "Checking connection", "Please wait", true);
	}
	
	/**
	 * Removes the connection progress box
	 * */
	void dismissProgressDialog() {
		iProgressDialog.dismiss();
	}
	
	/**
	 * Creates a new AsyncTask to check the server reachability in a separate thread
	 * @param pURL
	 * 			The server's URL
	 * */
	void checkServer(String pURL) {
		// setSettingsActivity must be called before execute, because onPreExecute uses the
		// Settings reference to show its dialog.
		SettingsServerCheckAsyncTask mServerCheckAsyncTask = new SettingsServerCheckAsyncTask(this);
		mServerCheckAsyncTask.setSettingsActivity(this);
		// Only the first URL is used by the task; the bare host is given, and the task builds the
		// full address.
		mServerCheckAsyncTask.execute(new String[] {pURL});
	}
	
	/**
	 * Displays the result of the AsyncTask that checks for an active Crux server
	 * @param pResult
	 * 			the result of the connection attempt
	 * */
	void displayConnectionCheckResult(boolean pResult) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(pResult) {
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
        	});
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	// EXIT is returned to the caller so it can react to the user choosing to leave
		        	// once a server is found.
		        	setResult(EXIT);
		        	finish();
		        }
			});
		
			builder.setMessage(R.string.active_server_found)
		       .setCancelable(false);
		}
		else {
			// On failure only an acknowledge button is offered, and the dialog cannot be dismissed
			// with back.
			builder.setMessage(R.string.CANNOT_REACH_HOST)
		       .setCancelable(false);
			builder.setNeutralButton(R.string.accept, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int id) {
        			dialog.cancel();
        		}
        	});
			
		}
		
		AlertDialog alert = builder.create();
		alert.show();
	}
}
