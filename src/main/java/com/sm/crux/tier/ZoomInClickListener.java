package com.sm.crux.tier;

import android.view.View;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.util.Coordinates;

/**
 * Zoom-in button handler: moves one zoom level up and rescales the focus and avatar so they keep
 * their place on the map.
 */
public class ZoomInClickListener implements View.OnClickListener
{

	@Override
	public void onClick(View pView)
	{
		Coordinates mAvatarPosition;
		int mCurrentZoomLevel;
		int mFutureZoomLevel;
		float mCurrentZoomRatio;
		float mFutureZoomRatio;
		
		//Siempre que hagan zoom el avatar dejara de estar centrado
		if(GlobalSpace.PlaceInfo.AvatarPosition!=null)
		{
			GlobalSpace.CenterLocation = false;
			GlobalSpace.TierActivityGlobal.iBtnLocate.setEnabled(true);
			GlobalSpace.TierActivityGlobal.iBtnLocate.setImageResource(R.drawable.locate_on);
		}
		
		// The zoom level indexes getZoomLevels(), whose entries are the pixel ratio of
		// that level.
		mCurrentZoomLevel 	= GlobalSpace.PlaceInfo.ZoomLevel;
		mFutureZoomLevel	= GlobalSpace.PlaceInfo.getZoomInLevel();
		
		mCurrentZoomRatio	= GlobalSpace.PlaceInfo.getZoomLevels().get(mCurrentZoomLevel);
		mFutureZoomRatio	= GlobalSpace.PlaceInfo.getZoomLevels().get(mFutureZoomLevel);
		
		//Si no existe un nivel de zoom mayor se deshabilita el zoom in
		if(mFutureZoomLevel==GlobalSpace.PlaceInfo.getZoomInLevel(mFutureZoomLevel))
			GlobalSpace.TierActivityGlobal.iZoomControls.setIsZoomInEnabled(false);
		
		//Siempre que hagan zoom in estara habilitado para hacer zoom out
		GlobalSpace.TierActivityGlobal.iZoomControls.setIsZoomOutEnabled(true);
			
		//Saltara error si no se han cargado los puntarnes de la seccion??
		if(mCurrentZoomLevel!=mFutureZoomLevel)
		{
			// Rescale through the unzoomed base: pixel / current ratio * future ratio, e.g. X=300
			// at ratio 1.5 going to 2.0 gives 400; the int cast truncates, so repeated zooms can
			// drift by a pixel.
			GlobalSpace.PlaceInfo.X = (int)((GlobalSpace.PlaceInfo.X/mCurrentZoomRatio)*mFutureZoomRatio);
			GlobalSpace.PlaceInfo.Y = (int)((GlobalSpace.PlaceInfo.Y/mCurrentZoomRatio)*mFutureZoomRatio);
			
			// AvatarPosition is changed in place, so every holder of this Coordinates sees the
			// rescaled values.
			mAvatarPosition = GlobalSpace.PlaceInfo.AvatarPosition;
			if(mAvatarPosition!=null)
			{
				mAvatarPosition.iX = (int)((mAvatarPosition.iX/mCurrentZoomRatio)*mFutureZoomRatio);
				mAvatarPosition.iY = (int)((mAvatarPosition.iY/mCurrentZoomRatio)*mFutureZoomRatio);
			}
			
			
			// Level and ratio are stored only after the rescale, which still needs the old ratio.
			GlobalSpace.PlaceInfo.ZoomLevel = mFutureZoomLevel;
			GlobalSpace.PlaceInfo.ZoomRatio = mFutureZoomRatio;
			
			// Pins are refreshed after the new ratio is stored so they are placed at the new
			// scale.
			GlobalSpace.TierActivityGlobal.iAvatarManager.updateAnimatedPins();
			
			GlobalSpace.TierActivityGlobal.iTierView.continueBy(null);
		}
	}
	
}
