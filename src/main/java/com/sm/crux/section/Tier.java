package com.sm.crux.section;

import com.sm.crux.GlobalSpace;
import com.sm.crux.general.Place;
import com.sm.crux.util.ServerConection;

/**
 * A tier (floor) of the current section; its loader sets the Place fields directly.
 */
public class Tier extends Place
{
	@Override
	public String getUrl()
	{
		// Same relative path as getPath, prefixed with the server URL; both end with a slash.
		return ServerConection.serverUrl + getPath();
	}

	@Override
	public String getPath()
	{
		return "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/Sections/" + GlobalSpace.PlaceInfo.SectionId + "/Tiers/" + id + "/";
	}
}
