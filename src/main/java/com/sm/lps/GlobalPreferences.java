/*
 * Static holder for settings. Four values are cached from the default shared preferences by
 * reload, while the detection tolerance and the level offset are passed straight to the native
 * LPSLib singleton. setContext must be called before reload, since reload reads preferences
 * through that context.
 */
package com.sm.lps;

import android.content.Context;
import android.preference.PreferenceManager;

public class GlobalPreferences {
	
	private static Context context;
	private static int samplingQuantity;
	private static int samplingMinlevel;
	private static int dbTolerance;
	private static float detLimit;
	
	public static Context getContext() {
		return context;
	}
	public static void setContext(Context context) {
		GlobalPreferences.context = context;
	}
	public static int getSamplingQuantity() {
		return samplingQuantity;
	}
	public static void setSamplingQuantity(int samplingQuantity) {
		GlobalPreferences.samplingQuantity = samplingQuantity;
	}
	public static int getSamplingMinlevel() {
		return samplingMinlevel;
	}
	public static void setSamplingMinlevel(int samplingMinlevel) {
		GlobalPreferences.samplingMinlevel = samplingMinlevel;
	}
	
	/**
	 * This tolerance is the native one, separate from the dbTolerance that reload caches from
	 * preferences.
	 */
	public static int getDetTolerance() {
		return LPSLib.getInstance().getdetTolerance();
	}
	public static void setDetTolerance(int detTolerance) {
		LPSLib.getInstance().setDetTolerance(detTolerance);
	}
	
	/**
	 * Preferences are stored as strings and parsed here, so a non-numeric value makes valueOf
	 * throw NumberFormatException. The defaults apply only when a key is absent.
	 */
	public static void reload()
	{
		// Obtengo las preferencias
		samplingQuantity = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("sampling_quantity", "50"));
		samplingMinlevel = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("sampling_min_Level", "-90"));
		detLimit = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("det_limit", "0.3"));
		dbTolerance = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("db_tolerance", "2"));
	}
	
	public static int getLevelOffset() {
		return LPSLib.getInstance().getLevelOffset();
	}
	
	public static void setLevelOffset(int levelOffset) {
		LPSLib.getInstance().setLevelOffset(levelOffset);
	}
	public static float getDetLimit() {
		return detLimit;
	}
	
	public static int getDbTolerance() {
		return dbTolerance;
	}
	
	
	
}
