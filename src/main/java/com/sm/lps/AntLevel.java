/*
 * Holds one network's SSID, BSSID and signal level; only the level can change after construction.
 */
package com.sm.lps;

public class AntLevel {
	private String SSID;
	private String BSSID;
	private int level;

	public AntLevel(String SSID, String BSSID, int level) {
		this.SSID = SSID;
		this.BSSID = BSSID;
		this.level = level;
	}

	public String getSSID() {
		return SSID;
	}

	public String getBSSID() {
		return BSSID;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
