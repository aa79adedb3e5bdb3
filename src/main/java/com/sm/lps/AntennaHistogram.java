/*
 * Keeps the newest Sample readings for one antenna, newest first, up to MAX_SIZE of them, and
 * averages their levels.
 */
package com.sm.lps;

import java.util.LinkedList;

public class AntennaHistogram extends LinkedList<Sample> {

	public static final int MAX_SIZE = 10;
	private static final long serialVersionUID = 1L;
	private String BSSID;

	private String SSID;

	AntennaHistogram()
	{
		
	}
	
	public AntennaHistogram(String BSSID, String SSID) {
		this.BSSID = BSSID;
		this.SSID = SSID;
	}

	@Override
	public void addFirst(Sample object) {
		super.addFirst(object);
		if (size() > MAX_SIZE) {
			removeLast();
		}
	}

	public int getMean() {
		if (size() > 0) {
			int sum = 0;
			for (Sample sample : this) {
				sum += sample.getLevel();
			}
			// Integer division truncates toward zero: levels -71 and -72 sum to -143 and give -71.
			// An empty histogram returns -200.
			return sum / size();
		} else {
			return -200;
		}
	}

	public String getBSSID() {
		return BSSID;
	}

	public String getSSID() {
		return SSID;
	}

}
