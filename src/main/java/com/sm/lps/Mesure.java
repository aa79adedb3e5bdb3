/*
 * One antenna's reference level within an observation. The id is the hash of the antenna's BSSID,
 * and valueInRange tests a reading against the level after applying the native offset.
 */
package com.sm.lps;

import org.json.JSONException;
import org.json.JSONObject;

public class Mesure {

	private int level;
	private Antenna antenna;
	private int id;
	
	public Mesure(Antenna antenna)
	{
		this.antenna=antenna;
		// The id is fixed at construction; a later setAntenna does not change it.
		this.id = antenna.getBSSID().hashCode();
	}

	public Antenna getAntenna() {
		return antenna;
	}
	
	
	/**
	 * Accepts readings within 5 of the level once the offset is added. For example, level -60 with
	 * offset 3 and value -66 gives -63, which lies inside -65..-55.
	 */
	public boolean valueInRange(int value)
	{	
		int offset = LPSLib.getInstance().getLevelOffset();
		int min = level - 5;
		int max = level + 5;
		int currentValue = value + offset;
		
		return (currentValue >= min && currentValue <= max);
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public int getLevel()
	{
		return level;
	}

	public JSONObject getJSONObject() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("bssid", antenna.getBSSID()).
					put("ssid", antenna.getSSID()).
						put("level", level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject;
	}

	public int getId() {
		return id;
	}

	public void setAntenna(Antenna antenna) {
		this.antenna = antenna;
	}

	
	
}
