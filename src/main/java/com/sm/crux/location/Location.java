/*
 * A Place for one location, with coordinates, and with its server URL and local path both built
 * from its id.
 */
package com.sm.crux.location;

import com.sm.crux.general.Place;
import com.sm.crux.util.ServerConection;

public class Location extends Place{

	public static int BAD_SERVER_RESPONSE = 1;
	public static int NO_NEW_REVISION = 2;
	public static int NEW_REVISION_AVAILABLE = 3;
	
	/**
	 * These shadow Place's id and name, which the constructors never set, so the getName and getId
	 * overrides are what return these values.
	 */
	public int id;
	public String name;
	public int latitude;
	public int longitude;
	
	public Location(int id, String name, int latitude, int longitude) {
		this.id = id;
		this.name = name; 
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getId() {
		return id;
	}
	
	public Location(){	}

	@Override
	public String getUrl() {
		return ServerConection.serverUrl + "/locations/" + id;
	}
	
	@Override
	public String getPath() {
		return "/locations/"+id;
	}
	

	
}
