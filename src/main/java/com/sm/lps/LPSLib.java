/*
 * Declares native methods whose bodies live in the lps library, which is loaded when the class
 * initialises. getInstance creates the single instance on its first call and returns that same
 * instance afterwards.
 */
package com.sm.lps;

public class LPSLib
{
	static
	{
		// If the library cannot be found, class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("lps");
	}
	
	public native void init();
	public native void setObservation(int id);
	public native void addMesure(int antennaHash, int level);
	public native float matchRange(int id);
	public native float match(int id);
	public native void clearAll();
	public native void deleteObservation(int id);
	public native void setDetTolerance(int detTolerance);
	public native int getdetTolerance();
	public native void setLevelOffset(int levelOffset);
	public native int getLevelOffset();
	
	private static LPSLib instance = null;
	
	public static LPSLib getInstance()
	{
		if (instance == null)
		{
			instance = new LPSLib();
		}
		
		return instance;
	}
	
}
