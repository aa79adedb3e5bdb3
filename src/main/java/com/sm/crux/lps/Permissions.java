/*
 * Lazily created single instance holding one flag for whether a scan is awaited. CruxLPSManager
 * clears the flag in beforeScan once section points are loaded.
 */
package com.sm.crux.lps;

public class Permissions {
	private static Permissions iPermissions;
	private boolean iWaitingForScan = false;
	
	private Permissions(){}
	
	public static Permissions getInstance(){
		if (iPermissions == null){
			iPermissions = new Permissions();
		}
		return iPermissions;
	}
	
	public void setWaitingForScan(boolean pWaitingForScan){
		iWaitingForScan = pWaitingForScan;
	}
	
	public boolean getWaitingForScan(){
		return iWaitingForScan;
	}
}
