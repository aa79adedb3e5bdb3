/*
 * Holds a path leg's two endpoints with their ids and names, and tests whether the leg falls in a
 * viewport on a tier.
 */
package com.sm.crux.path;

import com.sm.crux.util.Coordinates;

public class PathSegment {
	public Coordinates PointOrigin = new Coordinates(0,0,0,0);
	public Coordinates PointDestination = new Coordinates(0,0,0,0);
	
	public int PointOriginID;
	public int PointDestinationID;
	public String PointOriginName;
	public String PointDestinationName;
		
	/**
	 * Only legs with an endpoint whose iZ equals the tier qualify. An endpoint strictly inside the
	 * rectangle makes the leg visible; otherwise the left edge must lie between the endpoints' x
	 * values, or the top edge between their y values.
	 */
	public boolean isVisible(int pLeft, int pTop, int pRight, int pBottom, int pTierId) {
		boolean mIsSameFloor = false;
		if (this.PointOrigin.iZ==pTierId || this.PointDestination.iZ==pTierId) {
			mIsSameFloor = true;
		}
		boolean mOriginIsVisible = false;
		boolean mDestinationIsVisible = false;
		if (mIsSameFloor) {
			if (Between(this.PointOrigin.iX, pLeft, pRight) && 
					Between(this.PointOrigin.iY, pTop, pBottom)) {
				mOriginIsVisible = true;
			}
			if (Between(this.PointDestination.iX, pLeft, pRight) && 
					Between(this.PointDestination.iY, pTop, pBottom)) {
				mDestinationIsVisible = true;
			}
			if (mOriginIsVisible || mDestinationIsVisible) {
				return true;
			}
			if ( 
					Between(pLeft, this.PointOrigin.iX, this.PointDestination.iX) 
					|| 
					Between(pTop, this.PointOrigin.iY, this.PointDestination.iY)
			) {
				return true;
			}
				
		}
		
		return false;
	}
	
	/**
	 * Strict on both sides and independent of argument order: Between(5, 10, 0) is true,
	 * Between(10, 0, 10) is false.
	 */
	private boolean Between(int pNum, int pFloor, int pRoof) {
		return Math.min(pFloor, pRoof) < pNum && pNum < Math.max(pFloor, pRoof);
	}
}
