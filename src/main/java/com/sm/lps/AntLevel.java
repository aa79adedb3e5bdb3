package com.sm.lps;

public class AntLevel {
	private String sSID;
	private String BSSID;
	private int level;

	public AntLevel(String sSID, String BSSID, int level) {
		this.sSID = sSID;
		this.BSSID = BSSID;
		this.level = level;
	}

	public String getsSID() {
		return sSID;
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
