/*
 * Place subtype for one section of the current location: an id and name, the Wi-Fi networks
 * enabled there, and a rectangle given by rz origin and size. getUrl and getPath combine the
 * global location ID with the section id; for location 3 and section 12 the path is
 * "/locations/3/Sections/12/".
 */
package com.sm.crux.location;

import android.net.wifi.WifiConfiguration;

import com.sm.crux.GlobalSpace;
import com.sm.crux.general.Place;
import com.sm.crux.util.ServerConection;

import java.util.ArrayList;

/*
 * Represents a group of points, its limits, the network to connect and the image.
 */

public class Section extends Place{
	
	/**
	 * Stays null unless the loader finds Connection children. onItemLocationClickListener copies
	 * it into GlobalSpace when the section is chosen.
	 */
	public ArrayList<WifiConfiguration> EnabledNetworks;
	public int rzPointX;
	public int rzPointY;
	public int rzSizeX;
	public int rzSizeY;
	
	public Section (int id, String name, int rzPointX, int rzPointY, int rzSizeX, int rzSizeY ){
		this.id = id;
		this.name = name;
		this.rzPointX = rzPointX;
		this.rzPointY = rzPointY;
		this.rzSizeX = rzSizeX;
		this.rzSizeY = rzSizeY;
	}
	
	/**
	 * Used by the XML loader, which then fills the fields one by one.
	 */
	public Section (){
		
	}

	@Override
	public String getUrl() {
		return ServerConection.serverUrl + "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/Sections/" + id + "/";
	}

	@Override
	public String getPath() {
		return "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/Sections/" + id + "/";
	}
}
