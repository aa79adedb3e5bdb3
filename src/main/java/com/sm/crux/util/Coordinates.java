/*
 * Holds a point as x, y, tier and zoom level, and counts how many chunks apart two points lie,
 * using CellCalculator's chunk snapping.
 */
package com.sm.crux.util;

import com.sm.crux.GlobalSpace;

public class Coordinates {
	public int iX = 0;
	public int iY = 0;
	public int iZ = 0;
	public int iZoomLevel = -1;

	public Coordinates(int pX, int pY, int pZ, int pZoomLevel) {
		iX = pX;
		iY = pY;
		iZ = pZ;
		iZoomLevel = pZoomLevel;
	}

	/**
	 * Compares all four fields, zoom level included.
	 */
	public boolean equals(Coordinates pCoordinates){
		return iX == pCoordinates.iX &&
				iY == pCoordinates.iY &&
				iZ == pCoordinates.iZ &&
				iZoomLevel == pCoordinates.iZoomLevel;
	}

	@Override
	public String toString(){
		// Zoom level is not printed, so two points that differ only in zoom print the same text.
		return "(" + iX + ";" + iY + ";" + iZ + ")";
	}

	@Override
	public Coordinates clone(){
		return new Coordinates (iX, iY, iZ, iZoomLevel);
	}

	/**
	 * Snaps both points to chunk origins, then adds the absolute chunk steps in x and y to the raw
	 * difference of the tier ids. With 100-unit chunks, going from (50, 50, 0) to (250, 120, 2)
	 * gives chunks (0, 0) and (200, 100), so the result is 2 + 1 + 2 = 5.
	 */
	public int ChunkLevelFrom(Coordinates pCoordinatesFrom){
		Coordinates mChunkFrom = CellCalculator.getInstance().calculateCell(pCoordinatesFrom);
		Coordinates mChunkTo = CellCalculator.getInstance().calculateCell(this);

		int mDiffX;
		if (mChunkTo.iX < mChunkFrom.iX){
			mDiffX = mChunkFrom.iX - mChunkTo.iX;
		}
		else{
			mDiffX = mChunkTo.iX - mChunkFrom.iX;
		}
		int mDiffY;
		if (mChunkTo.iY < mChunkFrom.iY){
			mDiffY = mChunkFrom.iY - mChunkTo.iY;
		}
		else{
			mDiffY = mChunkTo.iY - mChunkFrom.iY;
		}
		int mDiffZ;
		if (mChunkTo.iZ < mChunkFrom.iZ){
			mDiffZ = mChunkFrom.iZ - mChunkTo.iZ;
		}
		else{
			mDiffZ = mChunkTo.iZ - mChunkFrom.iZ;
		}
		return (mDiffX/GlobalSpace.ChunkWidth) + (mDiffY/GlobalSpace.ChunkHeight) + mDiffZ; 
	}
}
