/*
 * Keeps one registry of Antenna objects keyed by BSSID in a static map shared by every caller. The
 * static methods work on that map, not on the list this class extends. Antennas are created on
 * lookup, read from and written to JSON arrays of bssid/ssid objects, and removed by BSSID.
 */
package com.sm.lps;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Antennas extends ArrayList<Antenna> {

	private static final long serialVersionUID = 1L;
	/**
	 * Because the map is static, every instance and every caller share it, and each BSSID maps to
	 * one Antenna.
	 */
	private static HashMap<String, Antenna> antennas = new HashMap<>();

	/**
	 * Obtiene una {@link Antenna} si ya ha sido encontrada; si no, la crea
	 * cuando createIfneeded es true o devuelve null.
	 */
	public static synchronized Antenna antennaByBSSID(String BSSID, String SSID,
			boolean createIfneeded) {

		Antenna antenna = antennas.get(BSSID);

		// The SSID argument is used only when an antenna is created; an existing entry keeps its
		// stored SSID.
		if (antenna == null && createIfneeded) {
			antenna = newAntenna(BSSID, SSID); // Creo la antena
		}

		return antenna;
	}

	/**
	 * Agrega una antenna con un mac y nombre determinados.
	 */
	public static Antenna newAntenna(String BSSID, String SSID) {
		Antenna antenna = new Antenna(BSSID, SSID);
		// Replaces any earlier entry that has the same BSSID.
		antennas.put(BSSID, antenna);
		return antenna;
	}

	public static ArrayList<Antenna> getAllAntennas() {
		ArrayList<Antenna> result = new ArrayList<Antenna>();
		// The order of the result follows HashMap iteration, not insertion order.
		for (String BSSID : antennas.keySet()) {
			result.add(antennas.get(BSSID));
		}
		return result;
	}

	public static void removeAntenna(String BSSID) {
		antennas.remove(BSSID);
	}

	public static void putJSONArray(JSONArray jAntennas) {
		for (int i = 0; i < jAntennas.length(); i++) {
			try {
				// BSSIDs that are already registered are left as they are. An element without one
				// of the two keys is printed and skipped, and the loop goes on.
				antennaByBSSID(	jAntennas.getJSONObject(i).getString("bssid"),
								jAntennas.getJSONObject(i).getString("ssid"),
								true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static JSONArray getJSONArray() {
		JSONArray result = new JSONArray();
		for (Antenna antenna : getAllAntennas()) {
			JSONObject jAntenna = new JSONObject();
			try {
				jAntenna.put("bssid", antenna.getBSSID());
				jAntenna.put("ssid", antenna.getSSID());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			result.put(jAntenna);
		}
		return result;
	}

}
