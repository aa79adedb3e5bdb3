package com.sm.crux.general;

/**
 * Base for places fetched from the server and cached locally; subclasses supply the remote URL and
 * the local path.
 */
public abstract class Place {
	public int id;
	public String name;
	public String imageNamePortrait;
	public String imageNameLandscape;
	public String nameColor;
	
	public String getName() {
		return name;
	}
	public int getId() {
		return id;
	}
	public String getImageNamePortrait() {
		return imageNamePortrait;
	}
	public String getImageNameLandscape() {
		return imageNameLandscape;
	}
	public String getNameColor() {
		return nameColor;
	}
	
	/**
	 * Return the Url where the Place information is brought
	 */
	public abstract String getUrl();
	/**
	 * Return the local file system path
	 */
	public abstract String getPath();
}
