package com.sm.crux.tier;

import android.view.View;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.util.Coordinates;

/**
 * Zoom-out button handler: mirror of the zoom-in handler, moving one zoom level down with the same
 * rescaling.
 */
public class ZoomOutClickListener implements View.OnClickListener 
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
		
		// When no lower level exists, getZoomOutLevel() returns the current level and the block
		// below does nothing.
		mCurrentZoomLevel 	= GlobalSpace.PlaceInfo.ZoomLevel;
		mFutureZoomLevel	= GlobalSpace.PlaceInfo.getZoomOutLevel();
		
		mCurrentZoomRatio	= GlobalSpace.PlaceInfo.getZoomLevels().get(mCurrentZoomLevel);
		mFutureZoomRatio	= GlobalSpace.PlaceInfo.getZoomLevels().get(mFutureZoomLevel);
		
		//Si no existe un nivel de zoom menor se deshabilita el zoom out
		if(mFutureZoomLevel==GlobalSpace.PlaceInfo.getZoomOutLevel(mFutureZoomLevel))
			GlobalSpace.TierActivityGlobal.iZoomControls.setIsZoomOutEnabled(false);
		
		//Siempre que hagan zoom out estara habilitado para hacer zoom in
		GlobalSpace.TierActivityGlobal.iZoomControls.setIsZoomInEnabled(true);
		
		//Saltara error si no se han cargado los puntarnes de la seccion??
		if(mCurrentZoomLevel!=mFutureZoomLevel)
		{
			// Same rescale as zoom in: X=400 at ratio 2.0 going to 1.0 gives 200; the int cast
			// truncates.
			GlobalSpace.PlaceInfo.X = (int)((GlobalSpace.PlaceInfo.X/mCurrentZoomRatio)*mFutureZoomRatio);
			GlobalSpace.PlaceInfo.Y = (int)((GlobalSpace.PlaceInfo.Y/mCurrentZoomRatio)*mFutureZoomRatio);
			
			mAvatarPosition = GlobalSpace.PlaceInfo.AvatarPosition;
			if(mAvatarPosition!=null)
			{
				mAvatarPosition.iX = (int)((mAvatarPosition.iX/mCurrentZoomRatio)*mFutureZoomRatio);
				mAvatarPosition.iY = (int)((mAvatarPosition.iY/mCurrentZoomRatio)*mFutureZoomRatio);
			}
			
			// Must follow the coordinate rescale, which reads the old ratio held in locals.
			GlobalSpace.PlaceInfo.ZoomLevel = mFutureZoomLevel;
			GlobalSpace.PlaceInfo.ZoomRatio = mFutureZoomRatio;
			
			GlobalSpace.TierActivityGlobal.iAvatarManager.updateAnimatedPins();
			
			GlobalSpace.TierActivityGlobal.iTierView.continueBy(null);
		}
		
	}

}
