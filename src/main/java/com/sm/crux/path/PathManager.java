/*
 * Holds the current route as PathSegments and turns them into screen drawables. setCurrentPosition
 * stores the viewport, tier and zoom ratio. getCurrentlyVisibleSegments filters segments against
 * that viewport and tier. getPathSegmentDrawable maps segment ends to screen pixels and builds a
 * magenta stroke. Adding or clearing segments refreshes the activity. A position must be set
 * before getRelativeLeft, getRelativeTop or getPathSegmentDrawable, because the zoom ratio is null
 * until then.
 */
package com.sm.crux.path;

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

import java.util.ArrayList;
import java.util.List;

public class PathManager {

	/**
	 * Set by the destination listener from the server's PathSize.
	 */
	public int PathLength;
	
	/**
	 * Attributes
	 */
	private ArrayList<PathSegment> iPathSegments;
	/**
	 * Result of the last getCurrentlyVisibleSegments call.
	 */
	public List<PathSegment> iCurrentlyDisplayedSegments;
	private TierActivity iTierActivity;
	
	// zoom level
	private Float iZoomRatio;
	
	// Location & tier info
	private int iTierId;
	/**
	 * Left and top hold screen values; right and bottom hold values already divided by the zoom
	 * ratio.
	 */
	private int iLeft;
	private int iRight;
	private int iTop;
	private int iBottom;
	
	// Display info
	private int iScreenWidth;
	private int iScreenHeight;
	
	/**
	 * Constructor
	 */
	public PathManager(TierActivity tierActivity) {
		// Obtain information from display
	    @SuppressWarnings("deprecation")
		Display mPhoneDisplay = GlobalSpace.TierActivityGlobal.getWindowManager().getDefaultDisplay(); 
	    iScreenHeight = mPhoneDisplay.getHeight();
	    iScreenWidth  = mPhoneDisplay.getWidth();
	    iPathSegments = new ArrayList<PathSegment>();
	    
	    iTierActivity = tierActivity;
	}
	
	/**
	 * Left and top are kept as given for getRelativeLeft/Top (the visibility test divides them),
	 * while right and bottom are divided by the zoom ratio.
	 * Example: right 800 at ratio 2.0 gives 400.
	 */
	public void setCurrentPosition(
			int pScreenLeft, int pScreenTop, 
			int pScreenRight, int pScreenBottom, int pCurrentTierId) {
		
		// Ratio looked up by the current ZoomLevel; a null entry would fail when unboxed in the
		// division below.
		iZoomRatio = GlobalSpace.PlaceInfo.getZoomLevels().get(GlobalSpace.PlaceInfo.ZoomLevel);
			
		// Compute current position
		iLeft = pScreenLeft;
		iTop = pScreenTop;
		iRight = (int) (pScreenRight / iZoomRatio);
		iBottom = (int) (pScreenBottom / iZoomRatio);
		
		iTierId = pCurrentTierId;
	}
	
	public void setCurrentPosition(Position pCurrentPosition) {
		setCurrentPosition(
				pCurrentPosition.screenLeft, pCurrentPosition.screenTop, 
				pCurrentPosition.screenRight, pCurrentPosition.screenBottom,
				pCurrentPosition.currentTierId);
	}
	/**
	 * pPathSegment axis have to be the same referencial system that current
	 * position (screen system reference) 
	 */
	public synchronized List<PathSegment> getCurrentlyVisibleSegments(Position pPosition) {
		// Setting the position and filtering under one lock keeps the stored list matched to the
		// viewport it was computed for.
		setCurrentPosition(pPosition);
		iCurrentlyDisplayedSegments = currentlyVisibleSegments();
		return iCurrentlyDisplayedSegments; 
	}
	
	private List<PathSegment> currentlyVisibleSegments() {
		List<PathSegment> mVisibleSegments = new ArrayList<PathSegment>(); 
		
		for (PathSegment bPath: iPathSegments) {
			// Return segment if is visible
			if (bPath.isVisible((int) (iLeft / iZoomRatio), (int) (iTop / iZoomRatio), 
								iRight, iBottom,
								iTierId)) {
					
					mVisibleSegments.add(bPath);
			}
		}
		
		return mVisibleSegments;
	}
	
	public void addPathSegments(List<PathSegment> pPathSegments) {
		for (PathSegment bPathSegment: pPathSegments) {
			// Duplicates are skipped according to contains; addPathSegment below does not check
			// for them.
			if (!iPathSegments.contains(bPathSegment)) 
				iPathSegments.add(bPathSegment);
		}
		iTierActivity.refresh();
	}
	
	public void addPathSegment(PathSegment pPathSegment) {
		iPathSegments.add(pPathSegment);
		
		iTierActivity.refresh();
	}
	
	public int getRelativeTop(int pAbsoluteTop) {
		// Map to screen: scale, then subtract the viewport top. For example, 150 at ratio 2.0 with
		// top 100 gives 200.
		return (int)(pAbsoluteTop * iZoomRatio - iTop);
	}
	
	public int getRelativeLeft(int pAbsoluteLeft) {
		return (int)(pAbsoluteLeft * iZoomRatio - iLeft);
	}
	
	public Drawable getPathSegmentDrawable(PathSegment pPathSegment) {
		int mPathShapeOriginX = 0;
		int mPathShapeOriginY = 0;
		int mPathShapeDestinationX = 0;
		int mPathShapeDestinationY = 0;
		
		ShapeDrawable mDrawable;
		
		int mOriginX_p = pPathSegment.PointOrigin.iX;
		int mOriginY_p = pPathSegment.PointOrigin.iY;
		int mDestinationX_p = pPathSegment.PointDestination.iX;
		int mDestinationY_p = pPathSegment.PointDestination.iY;
		int mPathBottom, mPathTop;
		int mPathRight, mPathLeft;
		
		// Adjust point for current zoom level		
		mPathLeft = getRelativeLeft(mOriginX_p);
		mPathTop = getRelativeTop(mOriginY_p);
		mPathRight = getRelativeLeft(mDestinationX_p);
		mPathBottom = getRelativeTop(mDestinationY_p);
		
		// Bounds need left ≤ right and top ≤ bottom, so reversed ends are swapped and the line
		// starts from the matching corner. Example at ratio 1 with a 0,0 viewport: origin (100,50)
		// to destination (40,80) takes the second branch, with left 40 and right 100, and draws
		// from (60,0) to (0,30).
		if (mDestinationX_p >= mOriginX_p && mDestinationY_p >= mOriginY_p) {
			mPathShapeOriginX = 0;
			mPathShapeOriginY = 0;
			mPathShapeDestinationX = mPathRight - mPathLeft;
			mPathShapeDestinationY = mPathBottom - mPathTop; 
			
		} else if (mOriginX_p > mDestinationX_p && mDestinationY_p >= mOriginY_p) {
			// Swap points X
			int bSwap = mPathLeft;
			mPathLeft = mPathRight;
			mPathRight = bSwap;
			
			mPathShapeOriginX = mPathRight - mPathLeft;
			mPathShapeOriginY = 0;
			mPathShapeDestinationX = 0;
			mPathShapeDestinationY = mPathBottom - mPathTop;
			
		} else if (mDestinationX_p >= mOriginX_p && mOriginY_p > mDestinationY_p) {
			// Swap points Y
			int bSwap = mPathBottom;
			mPathBottom = mPathTop;
			mPathTop = bSwap;
			
			mPathShapeOriginX = 0;
			mPathShapeOriginY = mPathBottom - mPathTop;
			mPathShapeDestinationX = mPathRight - mPathLeft;
			mPathShapeDestinationY = 0;
			
		} else if (mOriginX_p > mDestinationX_p && mOriginY_p > mDestinationY_p) {
			// Swap points X and Y
			int bSwap = mPathLeft;
			mPathLeft = mPathRight;
			mPathRight = bSwap;
			
			bSwap = mPathBottom;
			mPathBottom = mPathTop;
			mPathTop = bSwap;
			
			mPathShapeOriginX = mPathRight - mPathLeft;
			mPathShapeOriginY = mPathBottom - mPathTop;
			mPathShapeDestinationX = 0;
			mPathShapeDestinationY = 0;
		} 
		
		// A vertical or horizontal segment gets a width or height of 1, because PathShape scales
		// by bounds size divided by its standard size, which must not be zero.
		if (mPathRight - mPathLeft == 0) {
			mPathRight++;
		}
		if (mPathBottom - mPathTop == 0) {
			mPathBottom++;
		}
		
		int mPathWidth = Math.abs(mPathRight - mPathLeft);
		int mPathHeight = Math.abs(mPathBottom - mPathTop);
		
		// Create a line path
	    Path mPath = new Path();
	    mPath.moveTo(mPathShapeOriginX, mPathShapeOriginY);
	    mPath.lineTo(mPathShapeDestinationX, mPathShapeDestinationY);
	    mPath.close();
	    
	    // Create the shape
	    mDrawable = new ShapeDrawable(new PathShape(mPath, mPathWidth, mPathHeight));
	    
	    mDrawable.getPaint().setColor(Color.MAGENTA);
		mDrawable.getPaint().setStyle(Paint.Style.STROKE);
		mDrawable.getPaint().setStrokeWidth(8);
		
	    // Position
	    mDrawable.setBounds(mPathLeft,
	                 			mPathTop,
	                 			mPathRight,
	                 			mPathBottom);
	    
		return mDrawable;
	}

	
	public void deleteAll() {
		// iCurrentlyDisplayedSegments is untouched here and only changes on the next
		// getCurrentlyVisibleSegments call.
		iPathSegments.clear();
		
		iTierActivity.refresh();
	}
}
