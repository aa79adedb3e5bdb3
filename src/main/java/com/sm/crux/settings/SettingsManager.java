package com.sm.crux.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default shared preferences; each setter writes synchronously through
 * commit.
 */
public class SettingsManager {

		/**
		 * Sets the settings value in the shared preferences as a String
		 * @param pContext
		 * 			context
		 * @param pName 
		 * 			name of the setting to modify
		 * @param pValue
		 * 			String to be stored as the setting value
		 * */
		public static void setPreference(Context pContext, String pName, String pValue) {
			SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(pContext);
			SharedPreferences.Editor mEditor = mSettings.edit();
			mEditor.putString(pName, pValue);
			mEditor.commit();
		}
		
		/**
		 * Sets the settings value in the shared preferences as an int
		 * @param pContext
		 * 			context
		 * @param pName 
		 * 			name of the setting to modify
		 * @param pValue
		 * 			integer to be stored as the setting value
		 * */
		public static void setPreference(Context pContext, String pName, int pValue) {
			SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(pContext);
			SharedPreferences.Editor mEditor = mSettings.edit();
			mEditor.putInt(pName, pValue);
			mEditor.commit();
		}
		
		/**
		 * Sets the settings value in the shared preferences as a boolean
		 * @param pContext
		 * 			context
		 * @param pName 
		 * 			name of the setting to modify
		 * @param pValue
		 * 			boolean to be stored as the setting value
		 * */
		public static void setPreference(Context pContext, String pName, boolean pValue) {
			SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(pContext);
			SharedPreferences.Editor mEditor = mSettings.edit();
			mEditor.putBoolean(pName, pValue);
			mEditor.commit();
		}
		
		/**
		 * Gets the String value for a given shared preference
		 * @param pContext
		 * 			context
		 * @param pName 
		 * 			name of the setting to be read
		 * @return value of the entry as a string
		 * */
		public static String getStringPreference(Context pContext, String pName) {
			// A missing key yields an empty string rather than null, so callers may compare the
			// result without a null check.
			String mPrefValue = PreferenceManager.getDefaultSharedPreferences(pContext).getString(pName, "");
			return mPrefValue;
		}
		
		/**
		 * Gets the int value for a given shared preference
		 * @param pContext
		 * 			context
		 * @param pName 
		 * 			name of the setting to be read
		 * @return value of the entry as an int
		 * */
		public static int getIntPreference(Context pContext, String pName) {
			// A missing key yields 0 here, which cannot be told apart from a stored 0.
			int mPrefValue = PreferenceManager.getDefaultSharedPreferences(pContext).getInt(pName, 0);
			return mPrefValue;
		}
		
		/**
		 * Reads an int kept as a string, as preference screens store numbers; a missing key parses
		 * the default, for example 30 becomes "30" and then 30 again. A non-numeric stored string
		 * throws NumberFormatException.
		 */
		public static int getIntPreference(Context pContext, String pName, int pDefaultValue) {
			SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(pContext);
			int mPrefValue = Integer.valueOf(mSettings.getString(pName, String.valueOf(pDefaultValue)));
			return mPrefValue;
		}
		
	
}
