package com.sm.crux.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.sm.crux.R;
import com.sm.crux.home.HomeActivity;
import com.sm.crux.settings.Settings;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;

/**
 * The activity responsible for starting the application and verifying the Crux
 * server availability
 */
public class SplashActivity extends Activity {
	protected Dialog iSplashDialog;
	final Handler iHandler = new Handler();
	/**
	 * Static, so the flag is shared by every instance and is reset at the start of each onCreate.
	 */
	private static boolean iReady = false;

	final Runnable iLaunch = new Runnable() {
		@Override
		public void run() {
		}
	};

	/**
	 * The object responsible of calling the initialization of the
	 * ServerConnection object and displaying a splash screen while data starts
	 * to load
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		iReady = false;
		super.onCreate(savedInstanceState);
		showSplashScreen();
		// The false argument applies the defaults from the preferences XML only once, so values
		// the user has changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		final WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		final SplashActivity activity = this;
		// When Wi-Fi is off, the startup task waits for the user's answer; either button starts
		// it, and only "Si" turns Wi-Fi on.
		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			// Show message.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// user accepts
						mWifiManager.setWifiEnabled(true);
						break;
					}
					new SplashAsyncTask().execute(activity);
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Crux necesita que el Wi-Fi este encendido. desea encenderlo ahora?")
					.setPositiveButton("Si", dialogClickListener)
					.setNegativeButton("No", dialogClickListener).show();
			// Returning here keeps the task from starting twice, since the listener above starts
			// it after the answer.
			return;
		}
		new SplashAsyncTask().execute(this);
	}

	public void onConfigurationChanged(Configuration pConf) {
		super.onConfigurationChanged(pConf);
	}

	/**
	 * Removes the dialog with the app's splash screen
	 */
	protected void removeSplashScreen() {
		if (iSplashDialog != null) {
			iSplashDialog.dismiss();
			iSplashDialog = null;
		}
	}

	/**
	 * Creates a splash screen as a dialog
	 */
	protected void showSplashScreen() {
		iSplashDialog = new Dialog(this, R.style.SplashScreen);
		iSplashDialog.setContentView(R.layout.splash);
		iSplashDialog.setCancelable(false);
		iSplashDialog.show();
		// iLaunch does nothing, so this delayed post only schedules an empty callback; the error
		// buttons remove it.
		iHandler.postDelayed(iLaunch, 3000);
	}

	public void setReady() {
		iReady = true;
	}

	protected void startMainActivity() {
		Intent mIntent = new Intent(this, HomeActivity.class);
		// The home activity is started before the splash is dismissed and this activity finishes.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mIntent);
		removeSplashScreen();
		finish();
	}

	/**
	 * Creates an error message display according to the error type
	 * 
	 * @param pErrorCode
	 *            the error's code
	 * @return an Error Dialog
	 */
	@Override
	protected AlertDialog onCreateDialog(int pErrorCode) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must either close the app or use the cache.
		builder.setCancelable(false).setPositiveButton(R.string.close,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						removeSplashScreen();
						iHandler.removeCallbacks(iLaunch);
						finish();
					}
				});
		// The cache option is offered only when a valid locations.xml is already stored.
		if (FileManager.checkValidCruxXML("locations.xml")) {
			builder.setNegativeButton(R.string.use_cache,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							iHandler.removeCallbacks(iLaunch);
							startMainActivity();
							ServerConection.useCache();
							dialog.dismiss();
							finish();
						}
					});
		}
		// Codes match the statuses set by SplashAsyncTask; any other value shows the generic error.
		switch (pErrorCode) {
		case ServerConection.NO_CONNECTION: {
			// no network connection
			builder.setMessage(R.string.NO_CONNECTION);
			break;
		}
		case ServerConection.CANNOT_REACH_HOST: {
			// server not reachable
			builder.setMessage(R.string.CANNOT_REACH_HOST);
			break;
		}
		default: {
			builder.setMessage(R.string.UNKNOWN_ERROR);
		}
		}
		return builder.create();
	}

	/**
	 * Displays the Settings Activity where the user can modify the application
	 * settings
	 * */
	protected void showConfig() {
		startActivityForResult(new Intent(this, Settings.class), 1);
	}

	/**
	 * Method executed after the Settings has been closed; the result is ignored
	 * */
	@Override
	protected void onActivityResult(int pRequestCode, int pResCode, Intent data) {
	}

	/**
	 * Displays a message box according to the given input message and closes
	 * the application if the parameter is true
	 * 
	 * @param pMessages
	 *            the message to be displayed
	 * @param pCloseApplication
	 *            if the application should close
	 */
	public void ShowMessages(String pMessages, boolean pCloseApplication) {
		final boolean mCloseApplication = pCloseApplication;
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setMessage(pMessages);
		mBuilder.setCancelable(false);
		final Activity activity = this;
		mBuilder.setPositiveButton(R.string.accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface pDialog, int pId) {
						if (mCloseApplication) {
							// When closing, the store page for this package is opened before the
							// process is killed.
							Intent mBrowserIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id=com.sm.crux"));
							try {
								activity.startActivity(mBrowserIntent);
							} catch (NullPointerException e) {
							}
							// The process is killed without finishing activities, so nothing after
							// this runs.
							android.os.Process
									.killProcess(android.os.Process.myPid());
						} else {
							startMainActivity();
						}
					}
				});
		AlertDialog mAlert = mBuilder.create();
		mAlert.show();
	}

}
