/*
 * One access-point record belonging to a Punto: BSSID, SSID, signal level and a beacon limit. It
 * is a mutable holder with no validation of these values.
 */
package com.sm.crux.lps;

public class Red {
	String bssid;
	String ssid;
	int level;
	int BeaconLimit;

	public Red(String pbssid, String pssid, int plevel, int pBeaconLimit) {
		bssid = pbssid;
		ssid = pssid;
		level = plevel;
		BeaconLimit = pBeaconLimit;
	}

	public String getBssid() {
		return bssid;
	}

	public void setBssid(String pbssid) {
		this.bssid = pbssid;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String pssid) {
		this.ssid = pssid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int plevel) {
		this.level = plevel;
	}
	
	public int getBeaconLimit() {
		return BeaconLimit;
	}

	public void setBeaconLimit(int pBeaconLimit) {
		this.BeaconLimit = pBeaconLimit;
	}
}
