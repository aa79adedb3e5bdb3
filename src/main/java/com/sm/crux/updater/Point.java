/*
 * Holds a Coordinates value and a Bitmap, set only in the constructor and returned by the two
 * getters.
 */
package com.sm.crux.updater;

import android.graphics.Bitmap;

import com.sm.crux.util.Coordinates;

public class Point{
	private Coordinates iCoordinates;

	private Bitmap iImage;

	public Point(Coordinates pCoordinates,Bitmap pImage){
		iCoordinates = pCoordinates;
		iImage = pImage;
	}
	
	public Bitmap GetImage(){
		return iImage;
		
	}
	
	public Coordinates getCoordinates(){
		return iCoordinates;
	}

}
