/*
 * Extends LPSManager to tie Wi-Fi scans to the section map. beforeScan syncs zones from
 * GlobalSpace into the base manager and pushes them to native code when they change. It waits for
 * the tier view to draw while connected, and starts a scan only until section points are loaded.
 * onScanResult maps the current zone to a Punto, stores it globally and broadcasts
 * "current_position" with its coordinates and the zoom level. It clears the destination and paths
 * once that point is reached.
 */
package com.sm.crux.lps;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.sm.crux.GlobalSpace;
import com.sm.crux.tier.TierView;
import com.sm.lps.LPSManager;
import com.sm.lps.ScannReceiver;
import com.sm.lps.Zones;

public class CruxLPSManager extends LPSManager {

	private TierView tierView;

	public CruxLPSManager(Context activityContext, TierView tierView, Handler pPointCalculateHandler) {
		super(activityContext, pPointCalculateHandler);
		this.tierView = tierView;
	}

	@Override
	public void onScanResult(ScannReceiver sr) {
		super.onScanResult(sr);
		Punto point = null;
		if (GlobalSpace.PlaceInfo.SectionPointsLoaded) {

			// With no current zone the id becomes -1, which matches a Punto only if one has id -1.
			if (getCurrentZone() != null) {
				GlobalSpace.PlaceInfo.PointId = getCurrentZone().getPointId();
			} else
				GlobalSpace.PlaceInfo.PointId = -1;
			
			for (Punto bPoint:GlobalSpace.PlaceInfo.SectionPoints){
				if (bPoint.getPointId() == GlobalSpace.PlaceInfo.PointId){
					point = bPoint;
					break;
				}
			}
			if (point != null){
				GlobalSpace.PlaceInfo.CurrentPoint = point;
				Intent intent = new Intent("current_position");							
				intent.putExtra("point_x", point.x);			
				intent.putExtra("point_y", point.y);
				intent.putExtra("point_z", point.z);
				intent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
				this.getContext().sendBroadcast(intent);	
				// On arrival the destination is reset to -1 and every drawn path is deleted.
				if (point.getPointId() == GlobalSpace.PlaceInfo.PointDestinationId){
					GlobalSpace.PlaceInfo.PointDestinationId = -1;
					GlobalSpace.TierActivityGlobal.iPathManager.deleteAll();
				}
			}
		}
	}
	
	@Override
	public void beforeScan(){
		super.beforeScan();
		
		Zones zones = GlobalSpace.PlaceInfo.getZones();
		// This is a reference comparison, so zones are re-sent to native code only when
		// GlobalSpace holds a different Zones object.
		if(zones != getZones() && zones != null){
			this.setZones(zones);
			zoneToCpp();
			Log.d("log", "TO CPP");
		}

		WifiManager mWifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
	
		// getBSSID is null when Wi-Fi is not associated, so the wait happens only while connected
		// and the tier view has not drawn all chunks.
		if (mWifiManager.getConnectionInfo().getBSSID() != null && !tierView.getDrawedAllChunks()){
				waitFrame();
		}
		// Scanning starts here only before section points load; afterwards the call only clears a
		// pending waiting-for-scan flag.
		if (!GlobalSpace.PlaceInfo.SectionPointsLoaded) {
			mWifiManager.startScan();
		} else
			if (Permissions.getInstance().getWaitingForScan()){
				Permissions.getInstance().setWaitingForScan(false);
		}
	}
	
	private void waitFrame(){
		tierView.waitDrawAllChunks();
	}

}
