/*
 * Turns one Wi-Fi scan into a place. On the scan-results broadcast it sends the visible BSSIDs to
 * the server's GetSectionByWiFi service and takes the location and section ids from the first
 * reply with content. It stores them in GlobalSpace.PlaceInfo and loads that section's tiers with
 * itself as listener. Its onTiersLoaded starts LoadPointsTask, and a successful tier load opens
 * TierActivity. HomeActivity registers a fresh instance per locate request, and the receiver
 * unregisters itself after its first broadcast and clears HomeActivity's iLocating flag.
 */
package com.sm.crux.home;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.section.LoadPointsTask;
import com.sm.crux.section.SectionAsyncLoadTiers;
import com.sm.crux.section.Tier;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.ServerConection;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FindLocationScanBroadcastReceiver extends BroadcastReceiver implements
		SectionAsyncLoadTiers.OnLoadTiersListener, LoadPointsTask.OnLoadPointsListener {
	HomeActivity iHomeActivity;
	LoadPointsTask iLoadPointsTask = null;
	private LoadPointsTask mLoadPointTask;
	private boolean iNewVersion = false;
	/**
	 * Keeps the activity to reach its progress dialog and iLocating flag, and as the Context for
	 * toasts, unregistering and starting activities.
	 */
	public FindLocationScanBroadcastReceiver(HomeActivity pHomeActivity) {
		iHomeActivity = pHomeActivity;
	}
	
	/**
	 * Method called when there is new Wi-Fi points
	 * Get the list of points and process to find the location and the section
	 */
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		// -1 means not found, and both ids must be set for the tier load to start, so a reply
		// whose SectionId fails to parse after LocationId was set still ends on the cannot-locate
		// path.
		int mLocationId = -1;
		int mSectionId = -1;
		try {
			WifiManager mWifiManager = (WifiManager)pContext.getSystemService(Context.WIFI_SERVICE);
			int mWifiPackageCount = 0;
			int mWifiGeneralCount = 0;
			String mXMLWiFiAntennas = "";
			// mWifiTotalCount is what marks the last batch.
			List<ScanResult> mScanResults = mWifiManager.getScanResults();
			int mWifiTotalCount = mScanResults.size();
			// Results go out in batches of up to 20, but mXMLWiFiAntennas is never cleared, so
			// each request carries every BSSID seen so far: with 45 results, requests go out after
			// the 20th, 40th and 45th with 20, 40 and 45 antennas, stopping at the first reply
			// that names a place.
			for (ScanResult sr : mScanResults) { 			//get the visible networks
				mWifiPackageCount++;
				mWifiGeneralCount++;
				mXMLWiFiAntennas += "%3CAntenna%3E";
				mXMLWiFiAntennas += "%3CAntennaBSSID%3E" + sr.BSSID + "%3C/AntennaBSSID%3E";
				mXMLWiFiAntennas += "%3C/Antenna%3E";
				if (mWifiPackageCount == 20 || mWifiGeneralCount == mWifiTotalCount) {
					/*
					 * Call to the web service that get the section according to the set of visible networks
					 */
					String mXMLWiFis = "%3CCrux%3E%3CAntennas%3E";
					mXMLWiFis += mXMLWiFiAntennas;
					mXMLWiFis += "%3C/Antennas%3E%3C/Crux%3E";
					
					// The antennas travel in a percent-encoded Crux/Antennas XML envelope as the
					// AntennasXml query parameter.
					String mServiceURL = ServerConection.serverUrl + "/Service/GetSectionByWiFi.aspx?AntennasXml=" + mXMLWiFis;
					
					InputStream mFindLocationInputStream = ServerConection.getInputStream(mServiceURL);
					
			    	XmlDocument mFindLocationXmlDoc = new XmlDocument(mFindLocationInputStream);			    
					XmlNode mCruxNode = mFindLocationXmlDoc.GetRootNode();
					// A root with no children is taken as no match for this batch, and the loop
					// goes on collecting.
					if (mCruxNode.hasChilds()) {
						mLocationId = Integer.parseInt(mCruxNode.GetChild("LocationId").GetNodeValue());
						mSectionId = Integer.parseInt(mCruxNode.GetChild("SectionId").GetNodeValue());
						iHomeActivity.iProgressDialog.dismiss();
						break;
					}
					mWifiPackageCount = 0;
				}
			}
		}
		catch(Exception bEx) {
			bEx.printStackTrace();
			Toast.makeText(iHomeActivity, R.string.cannot_locate, Toast.LENGTH_LONG).show();
			iHomeActivity.iProgressDialog.dismiss();
		}
		// Runs after success and failure alike, making the receiver single-use; clearing iLocating
		// keeps HomeActivity's back key and onDestroy from unregistering it a second time.
		iHomeActivity.unregisterReceiver(this);
		iHomeActivity.iLocating = false;
		if(mLocationId != -1 && mSectionId != -1) {
			GlobalSpace.PlaceInfo.LocationId = mLocationId;
			GlobalSpace.PlaceInfo.SectionId = mSectionId;	
			SectionAsyncLoadTiers loadTiers = new SectionAsyncLoadTiers() {		
				private ProgressDialog dlg;
				@Override
				protected void onPreExecute() {
					dlg = ProgressDialog.show(iHomeActivity, "", 
			                "Espere un momento, por favor...");
					super.onPreExecute();
				}
				
				@Override
				protected void onPostExecute(ArrayList<Tier> pTiers) {
					dlg.dismiss();
					super.onPostExecute(pTiers);
					// A failed load opens no map.
					if (!GlobalSpace.PlaceInfo.TiersLoaded) {
						Toast.makeText(iHomeActivity, R.string.cannot_locate, Toast.LENGTH_LONG).show();
						return;
					}
					// TierId is reset to 0 in the shared place info before TierActivity opens.
					GlobalSpace.PlaceInfo.TierId = 0;
					Intent mIntent = new Intent(iHomeActivity, TierActivity.class);						
					iHomeActivity.startActivity(mIntent);	
				}
			};
			// This receiver is handed to the task as its OnLoadTiersListener; the callbacks below
			// fill that role and, from onTiersLoaded on, the LoadPointsTask listener role.
			loadTiers.execute(this);
			
		}
		else {
			Toast.makeText(iHomeActivity, R.string.cannot_locate, Toast.LENGTH_LONG).show();
			iHomeActivity.iProgressDialog.dismiss();
		}
	}

	@Override
	public int getOrientation() {
		// Returns 0, the same value as Configuration.ORIENTATION_UNDEFINED that LocationActivity
		// reports.
		return 0;
	}


	@Override
	public void onProgressUpdate(Tier tier) {
		
	}

	@Override
	public void onTiersLoaded(int status) {
		// Starts the point load whatever status arrives, unlike LocationActivity, which shows an
		// error dialog for any status other than OK.
		mLoadPointTask = new LoadPointsTask();
		mLoadPointTask.execute(this);
	}

	@Override
	public void onNewVersion() {
		// Kept so that newVersion() can report it later.
		iNewVersion = true;		
	}

	@Override
	public void onLoadBackgroundTask(boolean newVersion, String backgroundUrl) {
		
	}

	@Override
	public ContentResolver doGetContentResolver() {
		return iHomeActivity.getContentResolver();
	}

	@Override
	public boolean newVersion() {
		return iNewVersion;
	}
}
