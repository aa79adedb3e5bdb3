package com.sm.lps;

/**
 * A Wi-Fi antenna known by its BSSID and network name.
 */
public class Antenna {
	private String BSSID;
	private String SSID;

	/**
	 * The BSSID identifies one access point, while several can share an SSID.
	 */
	public Antenna(String BSSID, String SSID) {
		this.BSSID = BSSID;
		this.SSID = SSID;
	}

	public String getBSSID() {
		return BSSID;
	}

	public String getSSID() {
		return SSID;
	}

}
