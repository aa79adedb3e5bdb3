/*
 * Home screen with three actions: locate the user by Wi-Fi, open the world view, or open settings.
 * Locating shows a cancelable progress dialog, registers a FindLocationScanBroadcastReceiver for
 * scan-result broadcasts and starts a scan; the receiver dismisses the dialog and unregisters
 * itself. The iLocating flag records whether a receiver is still registered, and onClickFeature,
 * onKeyDown and onDestroy consult it before unregistering. Coming back from settings with
 * Settings.EXIT restarts the app through SplashActivity.
 */
package com.sm.crux.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.general.AboutActivity;
import com.sm.crux.search.SearchActivity;
import com.sm.crux.settings.Settings;
import com.sm.crux.splash.SplashActivity;
import com.sm.crux.world.WorldActivity;
import com.sm.ui.AbstractDashboard;
import com.sm.ui.Dashboard;

public class HomeActivity extends Activity {
	/**
	 * True from startScan until the receiver handles its broadcast or the back key cancels; the
	 * receiver reads and clears it directly.
	 */
	boolean iLocating;
	WifiManager iWifiManager;
	FindLocationScanBroadcastReceiver iFindLocationBroadcastReceiver;	
	/**
	 * Created anew for each locate request and dismissed by the receiver, which reaches the field
	 * directly.
	 */
	ProgressDialog iProgressDialog = null;
	/** Called when the activity is first created. */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_home);
			AbstractDashboard mDashboardComponent = new Dashboard(this, SearchActivity.class, AboutActivity.class);
			mDashboardComponent.setVisibilityHome(View.GONE);
			mDashboardComponent.setTitle("Crux");
	        iWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	        // Publishes the application context through the shared GlobalSpace as soon as the home
	        // screen is created.
	        GlobalSpace.AppContext = this.getApplicationContext();
	        iLocating = false;
	    }
	 
	 /**
	  * Method called when the user selects some of the main options
	  */
	    public void onClickFeature(View v) {
	    	int id = v.getId();
	    	WifiManager mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	    	switch (id) {
	    	case R.id.home_btn_feature1:
	    		// Locating needs Wi-Fi enabled; otherwise only a centered toast appears and no
	    		// receiver is registered.
	    		if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) { //if there isn't Wi-fi 
	    			Toast mToast = Toast.makeText(this, R.string.wi_fi_must_be_on, 3);
	    			mToast.setGravity(Gravity.CENTER, 0, 0);
	    			mToast.show();
	    		} else {	    										//if there is Wi-Fi
			    	iProgressDialog = ProgressDialog.show(this, "", getString(R.string.locating), true);
			    	iProgressDialog.setCancelable(true);
			    	// A receiver still waiting from an earlier tap goes before the new one comes.
			    	if (iLocating)
			    		unregisterReceiver(iFindLocationBroadcastReceiver);
			    	IntentFilter mFilter = new IntentFilter();
			    	mFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);		    		    	
			    	iFindLocationBroadcastReceiver = new FindLocationScanBroadcastReceiver(this); //it is going to get the nearest Wi-Fi section
			    	registerReceiver(iFindLocationBroadcastReceiver, mFilter);
			    	
			    	// The receiver is registered before the scan starts, so the results broadcast
			    	// cannot arrive before anyone listens.
			    	iWifiManager.startScan();
			    	iLocating = true;		    	
	    		}  	
		    	break;
	    	case R.id.home_btn_feature2:
	    		startActivity(new Intent(getApplicationContext(), WorldActivity.class));
				break;
	    	case R.id.home_btn_feature3:
				Intent intent = new Intent(getApplicationContext(), Settings.class);
				// Request code 0; onActivityResult below ignores the code and checks only the
				// result.
				this.startActivityForResult(intent, 0);
				break;
	    	}
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Back during a locate cancels it by dropping the receiver and consumes the key, so
	    	// the activity stays open.
	    	if (keyCode == KeyEvent.KEYCODE_BACK && iLocating) {
	    		if(iFindLocationBroadcastReceiver!= null) {
		    		unregisterReceiver(iFindLocationBroadcastReceiver);
		    		iLocating = false;
		    		iFindLocationBroadcastReceiver = null;
	    		}
	    		return true;
	    	}
	    	return super.onKeyDown(keyCode, event);
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Only a receiver still registered is unregistered, since unregistering one already
	    	// removed throws.
	    	if (iLocating)
	    		unregisterReceiver(iFindLocationBroadcastReceiver);
	    }
	    
		public void toast(String msg) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			
		}

	    
	    @Override
	    protected void onActivityResult(int pRequestCode, int pResCode, Intent data) {
	    	//restart the activity when the configurations have changed
	    	if (pResCode == Settings.EXIT) {
				// Settings.EXIT finishes this screen and relaunches SplashActivity, so the app
				// starts again from its splash screen.
				Intent intent = new Intent(this, SplashActivity.class);
				finish();
				this.startActivity(intent);
			}
	    }
}
