/*
 * Turns Wi-Fi scan results into an estimated current position. For each handled scan it picks the
 * strongest known beacon that reaches its own signal limit, pushes that reading onto a bounded
 * history, and treats the most frequent point in the history as the position. That position is
 * written into GlobalSpace.PlaceInfo and broadcast as "current_position". Only broadcasts with the
 * actions "stop_scan" and "start_scan" change the stopped flag. Work is done only when section
 * points are loaded and Permissions reports a pending scan. After each handled scan a new scan is
 * started, so scans follow one another.
 */
package com.sm.crux.lps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.TextView;

import com.sm.crux.CruxApp;
import com.sm.crux.GlobalSpace;
import com.sm.crux.settings.SettingsManager;
import com.sm.crux.tier.TierView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScanBroadcastReceiver extends BroadcastReceiver {
	
	List<ScanResult> srAcumulado = new ArrayList<ScanResult>();
	List<Integer> iTamanoMuestra = new ArrayList<Integer>();
	List<ScanResult> iScanResult;
	HashSet<Punto> iPuntos;
	TextView iDisplayCoord;
	Cursor iCursorAllowedNetworks;
	boolean iEscaneoVacio = false;
	
	Punto iPossiblePoint;
	int iPossiblePointX = -1;
	int iPossiblePointY = -1;
	int iPossiblePointZ = -1;
	int iPossiblePositionCount = 0;
	
	LastScannedPoints lastScannedPoints;
	
	Context context;
	private HashSet<String> macs;
	/**
	 * Scan count for the "Escaneando..." countdown; the constructor sets it to
	 * CANTIDAD_ESCANEOS_AMORTIGUACION (3).
	 */
	private int CANTIDAD_ESCANEOS;
	private TierView iTierView;
	/**
	 * This class only ever increments this count, so the countdown text appears for the first two
	 * handled scans only.
	 */
	int iScanCount;
	
	final int CANTIDAD_ESCANEOS_AMORTIGUACION = 3;
	/**
	 * Starts false; only "stop_scan" and "start_scan" actions change it.
	 */
	private boolean stopped;
	
	boolean iFaro1 = true;
	
	/**
	 * Constructor
	 */
	public ScanBroadcastReceiver(TierView pTierView) {
		iTierView = pTierView;
		CANTIDAD_ESCANEOS = CANTIDAD_ESCANEOS_AMORTIGUACION;
		iScanCount = 0;
		
		lastScannedPoints = new LastScannedPoints();
	}
	
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		// The action is checked before anything else, so a stop or start request updates the flag
		// first; a start request then goes on to process the current results.
		if (pIntent.getAction().equals("stop_scan")) {
			stopped = true;
			
		} else if (pIntent.getAction().equals("start_scan")) {
			stopped = false;
		}
		
		if (!stopped && 
				GlobalSpace.PlaceInfo.SectionPointsLoaded) {
			
			context = pContext;
			WifiManager mWifiManager = (WifiManager) 
				pContext.getSystemService(Context.WIFI_SERVICE);
			
			// When a network is connected (non-null BSSID) and the tier view has not drawn every
			// chunk, waitFrame is called before the results are used.
			if (mWifiManager.getConnectionInfo().getBSSID() != null && !iTierView.getDrawedAllChunks()) {
				Log.d("ScanBroadcast", "Scan stop");
				waitFrame();
				
			} else {
				Log.d("ScanBroadcast", "Scan comienza");
			}
			
			if (!GlobalSpace.PlaceInfo.SectionPointsLoaded)
				mWifiManager.startScan();
			else {
				// The waiting flag pairs each startScan below with one handling: it is cleared
				// here and set again only after a new scan starts, so results without a pending
				// scan are skipped.
				if (Permissions.getInstance().getWaitingForScan()) {
					Permissions.getInstance().setWaitingForScan(false);
					if (mWifiManager.getScanResults().size() == 0)
						iEscaneoVacio = true;
					
					// Set macs
					if (macs == null) {
						macs = new HashSet<String>();
						for (Red bRed: GlobalSpace.PlaceInfo.SectionAntennas) {
							macs.add(bRed.bssid);
						}
					}
					
					// Placeholder with point id -1 and level -100, so a reading below -100 never
					// wins. Each accepted reading raises the bar, and an equal level replaces the
					// earlier one. Example: A at -70 with limit -80 is accepted, then B at -60
					// with limit -50 is rejected, so A stays.
					BeaconPoint newBeaconPoint = new BeaconPoint("", -1, -1, -1, -100, null);
					
					for (ScanResult sr: mWifiManager.getScanResults()) {
						if (macs.contains(sr.BSSID)) {
							for (Punto bPunto: GlobalSpace.PlaceInfo.SectionBeacons) {
								// The first network of each beacon is used as its antenna, so
								// every beacon needs at least one entry in redes.
								Red bRed = bPunto.redes.iterator().next();
								
								if (sr.BSSID.compareTo(bRed.bssid) == 0 &&
										sr.level >= bRed.BeaconLimit &&
										sr.level >= newBeaconPoint.getLevel()) {
									newBeaconPoint.setName(bPunto.nombre);
									newBeaconPoint.setLevel(sr.level);
									newBeaconPoint.setPointId(bPunto.PointId);
									newBeaconPoint.set(bPunto.x, bPunto.y);
									newBeaconPoint.setPunto(bPunto);
								}
							}
						}
					}
					
					// Example: the first scan shows "Escaneando...2", the second shows
					// "Escaneando...1", and later scans show nothing.
					iScanCount++;
					if (iScanCount < CANTIDAD_ESCANEOS) {
						try {
							GlobalSpace.TierActivityGlobal.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										GlobalSpace.TierActivityGlobal.iDisplay.setText("Escaneando..." + (CANTIDAD_ESCANEOS - iScanCount));
										GlobalSpace.TierActivityGlobal.printAvailableMemory();
									} catch (NullPointerException e) { /*no need implementation*/}
								}
							});
						} catch (NullPointerException e) { /*no need implementation*/}
					}
				
					try {
						final String mNombrePunto = newBeaconPoint.getName();
						
						try {
							GlobalSpace.TierActivityGlobal.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										GlobalSpace.TierActivityGlobal.iTxtPosition.setText(mNombrePunto);
										GlobalSpace.TierActivityGlobal.printAvailableMemory();
									} catch (NullPointerException e) { /*no need implementation*/}
								}
							});
						} catch (NullPointerException e) { /*no need implementation*/}
						
						// The newest reading goes to the head of the history, even when it is the
						// -1 placeholder.
						lastScannedPoints.addFirst(newBeaconPoint);
						
						BeaconPoint frequentPoint = lastScannedPoints.getFrequentPoint();
						
						// If no point passes the frequency test, the idle point (id -1) clears
						// AvatarPosition. Otherwise the point's coordinates and the zoom level are
						// broadcast.
						GlobalSpace.PlaceInfo.PointId = frequentPoint.getPointId();
						GlobalSpace.PlaceInfo.CurrentPoint = frequentPoint.getPunto();
						if (GlobalSpace.PlaceInfo.PointId == -1) {
							GlobalSpace.PlaceInfo.AvatarPosition = null;
						} else { 
							Intent mIntent = new Intent("current_position");
							mIntent.putExtra("point_x", frequentPoint.x);
							mIntent.putExtra("point_y", frequentPoint.y);
							mIntent.putExtra("point_z", frequentPoint.getPunto().z);
							mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
							pContext.sendBroadcast(mIntent);
							
							// Arrival is tested on the newest raw reading, not the smoothed point;
							// reaching the destination clears it and the drawn path.
							if (newBeaconPoint.getPointId() == GlobalSpace.PlaceInfo.PointDestinationId) {
								GlobalSpace.PlaceInfo.PointDestinationId = -1;
								GlobalSpace.TierActivityGlobal.iPathManager.deleteAll();
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					iEscaneoVacio = false;
					
					// Without an activity no new scan starts and the waiting flag stays false, so
					// later results are skipped.
					if(GlobalSpace.TierActivityGlobal != null) {
						mWifiManager.startScan();
						Permissions.getInstance().setWaitingForScan(true);
					}
				}
			}
		}
	}
	
	/**
	 * Wait for bitmap frame in order to draw
	 */
	private void waitFrame() {
		iTierView.waitDrawAllChunks();
	}
	
	public static void stopScan() {
		Intent mIntent = new Intent("stop_scan");
		CruxApp.getInstance().sendBroadcast(mIntent);
	}
	
	public static void startScan() {
		Intent mIntent = new Intent("start_scan");
		CruxApp.getInstance().sendBroadcast(mIntent);
	}
	
	/**
	 * Last Scanned Points inner class
	 */
	private class LastScannedPoints extends LinkedList<BeaconPoint> {

		private static final long serialVersionUID = 1L;

		//Seek on scanned points for coincidences and return the most frequent
		public BeaconPoint getFrequentPoint() {
			// Groups readings with equals and keeps the highest count. Ties go to the entry
			// created later, which is the point first seen furthest back. Example: [A,B,A,B] with
			// a factor of 0.5 gives a count of 2 for each, B wins, and 2/4 is not below 0.5, so B
			// is returned.
			BeaconPoint result = null;
			
			// Both settings are read on every call; by default at least 3 samples are needed and
			// 50% agreement.
			int minSampleSize = SettingsManager.getIntPreference(context, "minSampleSize", 3);
			float incidenceFactor = (float)(SettingsManager.getIntPreference(context, "incidenceFactor", 50)) / 100f; 
			
			if (size() >= minSampleSize) {
				ArrayList<BeaconPointIncidence> pointsIncidence = new ArrayList<BeaconPointIncidence>();
				for (BeaconPoint currPoint : this) {
					// Add a new incidence element if once doesn't exists or 
					// inc incidence
					boolean found = false;
					for(BeaconPointIncidence pointIncidence : pointsIncidence) {
						// Each scan creates a new BeaconPoint, so the grouping depends on how
						// BeaconPoint.equals compares points.
						if (pointIncidence.getBeaconPoint().equals(currPoint)) {
							pointIncidence.incIncidence();
							found = true;
							break;
						}
					}
					if (!found)
						pointsIncidence.add(new BeaconPointIncidence(currPoint));
				}
			
				// get the highest incidence
				int bestIncidense = 0;
				for(BeaconPointIncidence beaconPointIncidence : pointsIncidence) {
					if (beaconPointIncidence.getIncidence() >= bestIncidense) {
						result = beaconPointIncidence.getBeaconPoint();
						bestIncidense = beaconPointIncidence.getIncidence();
					}
				}
				
				if ((float)bestIncidense/(float)size() < incidenceFactor)
					result = null; // Not enough
			}
			
			if (result == null)
				result = new BeaconPoint("", -1, 1, -1, -100, null); // virtual Idle system point
			
			return result;
		}
		
		@Override
		public void addFirst(BeaconPoint object) {
			super.addFirst(object);
			int maxSampleSize = SettingsManager.getIntPreference(context, "maxSampleSize", 10);

			if (size() > maxSampleSize)
				removeLast();
		}

		
		/**
		 * BeaconPointIncidence inner class
		 */
		private class BeaconPointIncidence {
			
			/**
			 * Starts at 1 because an entry is created on the first sighting.
			 */
			private int incidence = 1;
			private BeaconPoint beaconPoint;
			
			public BeaconPointIncidence(BeaconPoint beaconPoint) {
				this.beaconPoint = beaconPoint;
			}
			
			public int getIncidence() { return incidence; }
			public void incIncidence() { incidence++; }
			public BeaconPoint getBeaconPoint() { return beaconPoint; }
		
		}
		
	}
	
}
