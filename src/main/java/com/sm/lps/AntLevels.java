/*
 * A list of AntLevel entries with a linear lookup that returns the first entry with the given
 * BSSID, or null when none matches.
 */
package com.sm.lps;

import java.util.ArrayList;

public class AntLevels extends ArrayList<AntLevel> {

	private static final long serialVersionUID = 1L;

	public AntLevel getAntLevelByBSSID(String BSSID) {
		for (AntLevel antLevel : this) { // Para cada antena encontrada
			if (antLevel.getBSSID().equals(BSSID)) {
				return antLevel;
			}
		}
		return null;
	}

}
