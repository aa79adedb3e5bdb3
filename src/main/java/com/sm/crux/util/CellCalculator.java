/*
 * Maps a point to the origin of the chunk that contains it and lists the cells around that chunk.
 * calculateNeighbourCells first snaps its input with calculateCell. It then steps one chunk width
 * or height in each direction, keeping only steps that stay inside the map, and adds the same cell
 * on the tiers that GlobalSpace.PlaceInfo reports above and below. Both methods depend on the
 * chunk and map sizes held in GlobalSpace.
 */
package com.sm.crux.util;

import com.sm.crux.GlobalSpace;

import java.util.ArrayList;

public class CellCalculator {


	private static CellCalculator cCellCalculator;

	/**
	 * One shared instance is created on the first call and returned on every later call.
	 */
	public static CellCalculator getInstance(){
		if (cCellCalculator == null){
			cCellCalculator = new CellCalculator();
		}
		return cCellCalculator;
	}

	/**
	 * Positive values snap by integer division, which truncates toward zero, while zero and
	 * negative values use floor so they snap downward. With a chunk width of 100, x = 250 gives
	 * 200, and x = -5 gives floor(-0.05) * 100 = -100 where truncation would give 0. Z and zoom
	 * level are copied unchanged.
	 */
	public Coordinates calculateCell(Coordinates pCoordinates){

		int mCellX; 
		if (pCoordinates.iX > 0){			
			mCellX = (pCoordinates.iX/GlobalSpace.ChunkWidth)* GlobalSpace.ChunkWidth;
		}
		else {
			mCellX = (int)Math.floor((pCoordinates.iX/(double) GlobalSpace.ChunkWidth))*GlobalSpace.ChunkWidth;
		}

		int mCellY;
		if (pCoordinates.iY > 0){
			mCellY = (pCoordinates.iY/GlobalSpace.ChunkHeight)*GlobalSpace.ChunkHeight;
		}

		else {
			mCellY = (int)Math.floor((pCoordinates.iY/(double) GlobalSpace.ChunkHeight))*GlobalSpace.ChunkHeight;
		}
		return new Coordinates(mCellX, mCellY, pCoordinates.iZ,pCoordinates.iZoomLevel);
	}	

	public ArrayList<Coordinates> calculateNeighbourCells(Coordinates pCoordinates){
		
		// Neighbours are added in the order top, left, right, bottom, upper tier, lower tier, so
		// the list holds between zero and six entries.
		ArrayList<Coordinates> mNeighbours = new ArrayList<Coordinates>();
		Coordinates mCellCoordinates = calculateCell(pCoordinates);

		int mCellX = mCellCoordinates.iX;
		int mCellY = mCellCoordinates.iY;
		int mFloor = mCellCoordinates.iZ;
		int mZoom = mCellCoordinates.iZoomLevel;
		//Calculate top
		if (mCellY - GlobalSpace.ChunkHeight >= 0){
			mNeighbours.add(new Coordinates(mCellX, mCellY - GlobalSpace.ChunkHeight, mFloor,mZoom));			
		}
		//Calculate left
		if (mCellX - GlobalSpace.ChunkWidth >= 0){
			mNeighbours.add(new Coordinates(mCellX - GlobalSpace.ChunkWidth, mCellY, mFloor,mZoom));
		}
		//Calculate right
		if (mCellX + GlobalSpace.ChunkWidth < GlobalSpace.GetMapWidth()){
			mNeighbours.add(new Coordinates(mCellX + GlobalSpace.ChunkWidth, mCellY, mFloor,mZoom));
		}
		//Calculate bottom
		if (mCellY + GlobalSpace.ChunkHeight < GlobalSpace.GetMapHeight()){
			mNeighbours.add(new Coordinates(mCellX, mCellY + GlobalSpace.ChunkHeight, mFloor,mZoom));
		}
		//Calculate upperTier
		int mId = GlobalSpace.PlaceInfo.upperTier(mFloor); 
		if (mId != mFloor ){
			mNeighbours.add(new Coordinates(mCellX, mCellY, mId,mZoom));
		}
		//calculate lowerTier
		mId = GlobalSpace.PlaceInfo.lowerTier(mFloor);
		if (mId != mFloor ){
			mNeighbours.add(new Coordinates(mCellX, mCellY, mId,mZoom));
		}		
		return mNeighbours;		
	}
}
