/*
 * Stores a screen rectangle by its four edges, together with the tier id and zoom level it belongs
 * to.
 */
package com.sm.crux.util;

import android.util.Log;

public class Position{
	public int screenLeft;
	public int screenTop;
	public int screenRight;
	public int screenBottom;

	public int currentTierId;
	public int zoomlevel;

	public Position(int screenLeft, int screenTop, int screenRight,
			int screenBottom, int currentTierId, int zoomlevel) {
		this.screenLeft = screenLeft;
		this.screenTop = screenTop;
		this.screenRight = screenRight;
		this.screenBottom = screenBottom;
		this.currentTierId = currentTierId;
		this.zoomlevel = zoomlevel;
	}
	
	/**
	 * Edges compare inclusively, so a rectangle encloses itself. Tier and zoom level are not
	 * compared, so a rectangle on another tier with the same edges still counts.
	 */
	public boolean encloses(Position pPosition){
		return ((this.screenLeft <= pPosition.screenLeft) &&
				(this.screenTop <= pPosition.screenTop) &&
				(this.screenRight >= pPosition.screenRight) &&
				(this.screenBottom >= pPosition.screenBottom));
	}
	
	public void printPosition(){
		Log.v("Position: ", this.screenLeft + " " + this.screenTop + " " + this.screenRight + " " + this.screenBottom);
	}
}
