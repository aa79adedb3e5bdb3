/*
 * A list of Mesure kept sorted by ascending level through its add override. It supports lookup by
 * BSSID and conversion to and from JSON arrays of bssid, ssid and level objects.
 */
package com.sm.lps;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mesures  extends ArrayList<Mesure>{
	private static final long serialVersionUID = 1L;

	
	public Mesure getMesureByBSSID(String BSSID)
	{
		for(Mesure mesure : this)
		{
			if(mesure.getAntenna().getBSSID().equals(BSSID))
			{
				return mesure;
			}
		}
		return null;
	}

	public Object getJSONArray() {
		JSONArray result = new JSONArray();
		for(Mesure mesure : this)
		{
			result.put(mesure.getJSONObject());
		}
		return result;
	}

	public void putJSONArray(JSONArray jsonArray) {
		// Loading replaces the whole contents. With createIfneeded true, the lookup either returns
		// the registered antenna or creates and registers one. Each element goes through the
		// sorting add.
		this.clear();
		for(int i=0;i<jsonArray.length();i++)
		{
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Antenna antenna = Antennas.antennaByBSSID(jsonObject.getString("bssid"), jsonObject.getString("ssid"),true );
				if(antenna!=null)
				{
					Mesure mesure = new Mesure(antenna);
					mesure.setLevel(jsonObject.getInt("level"));
					this.add(mesure);
				}
				else
				{
					Log.e("Mesures", String.format("Antena no encontrada %s",  jsonObject.getString("ssid")));
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}
	
	// Inserta manteniendo la lista ordenada por nivel ascendente
	@Override
	public boolean add(Mesure object) {
		
		// A linear scan finds the first level not below the new one, so equal levels go before
		// existing ones: inserting -70 into [-80, -70, -60] lands at index 1.
		int i = 0;
		while((i<this.size()) && this.get(i).getLevel()<object.getLevel()){i++;}
		this.add(i,object);
		return true;
	}
	
	
}
