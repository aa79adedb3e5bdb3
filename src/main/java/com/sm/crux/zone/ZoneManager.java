/*
 * Builds a translucent filled circle drawable that marks the current point's zone around the
 * avatar, placed relative to the visible screen area. setCurrentPosition must run before
 * getZoneDrawable, because it stores the zoom ratio and the screen origin that the drawable uses.
 * getZoneDrawable returns null unless the shared place info holds both an avatar position and a
 * current point. Absolute coordinates become view-relative by subtracting the stored left and top.
 */
package com.sm.crux.zone;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Display;

import com.sm.crux.GlobalSpace;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.Position;

public class ZoneManager {
	
	
	private TierActivity iTierActivity;
	
	private int iScreenHeight, iScreenWidth;
	/**
	 * Null until setCurrentPosition reads it from the zoom table, so that call has to come before
	 * getZoneDrawable, which unboxes it.
	 */
	private Float iZoomRatio;
	
	private int iLeft, iTop, iRight, iBottom;
	private int iAvatarX, iAvatarY;
	
	public int PathLength;
	private int iTierId;
	
	public ZoneManager(TierActivity pTierActivity) {
		
		// Screen size is read through GlobalSpace.TierActivityGlobal rather than through the
		// pTierActivity argument.
		Display mPhoneDisplay = GlobalSpace.TierActivityGlobal.getWindowManager().getDefaultDisplay(); 
    	iScreenHeight = mPhoneDisplay.getHeight();
		iScreenWidth = mPhoneDisplay.getWidth();
    	
		iTierActivity = pTierActivity;
	}
	
	public void setCurrentPosition(int pScreenLeft, int pScreenTop, int pScreenRight, int pScreenBottom, int pCurrentTierId) {
		iZoomRatio = GlobalSpace.PlaceInfo.getZoomLevels().get(GlobalSpace.PlaceInfo.ZoomLevel);
		
		iLeft = pScreenLeft;
		iTop = pScreenTop;
		// Only right and bottom are divided by the zoom ratio; left and top are kept as given. For
		// example, right 800 at ratio 2.0 is stored as 400.
		iRight = (int) (pScreenRight / iZoomRatio);
		iBottom = (int) (pScreenBottom / iZoomRatio);
		iTierId = pCurrentTierId;
	}
	
	public void setCurrentPosition(Position pCurrentPosition) {
		setCurrentPosition(
			pCurrentPosition.screenLeft,
			pCurrentPosition.screenTop,
			pCurrentPosition.screenRight,
			pCurrentPosition.screenBottom,
			pCurrentPosition.currentTierId
		);
	}
	
	/**
	 * For example, an absolute top of 250 with a stored top of 100 gives 150.
	 */
	public int getRelativeTop(int pAbsoluteTop) {
		return pAbsoluteTop - iTop;
	}
	
	public int getRelativeLeft(int pAbsoluteLeft) {
		return pAbsoluteLeft - iLeft;
	}
	
	public Drawable getZoneDrawable () {
		
		Drawable mZoneDrawable = null;
		
		if (
			GlobalSpace.PlaceInfo.AvatarPosition != null &&
			GlobalSpace.PlaceInfo.CurrentPoint != null
		) {
			
			Path mPath;
			int mPathWidth, mPathHeight;
			int mOriginX, mOriginY;
			int mDestinationX, mDestinationY;
			int mRelativeOriginX, mRelativeOriginY;
			int mRelativeDestinationX, mRelativeDestinationY; 
			int mZoneRadius;
			
			// The zone radius is scaled by the zoom ratio and truncated, so radius 30 at ratio 1.5
			// gives 45.
			mZoneRadius = (int) (GlobalSpace.PlaceInfo.CurrentPoint.ZoneRadius * iZoomRatio);
			
			// Origin and destination are the corners of the square that bounds the circle around
			// the avatar: avatar (200,300) with radius 45 gives (155,255) to (245,345).
			mOriginX = GlobalSpace.PlaceInfo.AvatarPosition.iX - mZoneRadius;
			mOriginY = GlobalSpace.PlaceInfo.AvatarPosition.iY - mZoneRadius;
			
			mDestinationX = GlobalSpace.PlaceInfo.AvatarPosition.iX + mZoneRadius;
			mDestinationY = GlobalSpace.PlaceInfo.AvatarPosition.iY + mZoneRadius;
			
			mRelativeOriginX = getRelativeLeft(mOriginX);
			mRelativeOriginY = getRelativeTop(mOriginY);
			
			mRelativeDestinationX = getRelativeLeft(mDestinationX);
			mRelativeDestinationY = getRelativeTop(mDestinationY);
			
			// Both come out as twice the radius (90 in the example), since the same offset is
			// subtracted from both ends; abs keeps them positive.
			mPathWidth = Math.abs(mRelativeDestinationX - mRelativeOriginX);
			mPathHeight = Math.abs(mRelativeDestinationY - mRelativeOriginY);
			
			mPath = new Path();
			// The circle is centred at (radius, radius) in the path's own space, so it exactly
			// fills the width-by-height box that PathShape scales into the bounds.
			mPath.addCircle(mZoneRadius, mZoneRadius, mZoneRadius, Path.Direction.CCW);
			mPath.close();
			
			mZoneDrawable = new ShapeDrawable(new PathShape(mPath, mPathWidth, mPathHeight));	
			
			((ShapeDrawable)mZoneDrawable).getPaint().setColor(Color.argb(100, 40, 135, 240));
			((ShapeDrawable)mZoneDrawable).getPaint().setStyle(Paint.Style.FILL);
			((ShapeDrawable)mZoneDrawable).getPaint().setStrokeWidth(2);
			// With a stored left of 100 and top of 200, the example square gets bounds (55,55) to
			// (145,145).
			mZoneDrawable.setBounds(mRelativeOriginX, mRelativeOriginY, mRelativeDestinationX, mRelativeDestinationY);
			
		}
		
		return mZoneDrawable;
		
	}

}
