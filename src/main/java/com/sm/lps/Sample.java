package com.sm.lps;

/**
 * One signal level reading of an antenna.
 */
public class Sample {
	/**
	 * Mutable, so one sample can be updated in place with setLevel.
	 */
	private int level;

	public Sample(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
