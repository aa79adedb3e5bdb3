package com.sm.crux.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sm.crux.GlobalSpace;
import com.sm.crux.util.Coordinates;

/**
 * this class receive the coordinates of the current focus of the map and update position
 * 
 *
 */
public class CurrentFocusReceiver extends BroadcastReceiver
{	
	
	/**
	 * Receives "current_focus" broadcasts and moves the map focus to them.
	 */
	public CurrentFocusReceiver()
	{
		
	}
	
	@Override
	public void onReceive(Context pContext, Intent pIntent)
	{	

		//se actualiza el focus del usuario
		GlobalSpace.PlaceInfo.X = pIntent.getIntExtra("point_x", 0);
		// Missing extras default to 0; point_zoomlevel is ignored and the current zoom level is
		// kept.
		GlobalSpace.PlaceInfo.Y = pIntent.getIntExtra("point_y", 0);
		GlobalSpace.PlaceInfo.TierId = pIntent.getIntExtra("point_z", 0);
		
		Coordinates mCurrentFocusCordinates = new Coordinates(GlobalSpace.PlaceInfo.X, 
														GlobalSpace.PlaceInfo.Y, 
														GlobalSpace.PlaceInfo.TierId, 
														GlobalSpace.PlaceInfo.ZoomLevel);
		
		//mostra el nombre de la seccion
		try
		{
		// Any null among the global views, e.g. with no activity on screen, drops the update
		// silently; the PlaceInfo fields above are already changed.
		GlobalSpace.TierActivityGlobal.publishTierTitle();
		
		//actualiza y mueve el mapa
		GlobalSpace.TierActivityGlobal.iTierView.continueBy(mCurrentFocusCordinates);
		
		//muestra, esconde o mueve los pins superios e inferiores
		GlobalSpace.TierActivityGlobal.iAvatarManager.show();
		
		//Da color a las flechas de arriba y abajo segun sea pisos vecinos
		GlobalSpace.TierActivityGlobal.iBtnUp.setEnabled(mCurrentFocusCordinates.iZ!=GlobalSpace.PlaceInfo.upperTier(mCurrentFocusCordinates.iZ));
		// An arrow is enabled only when upperTier/lowerTier returns a different tier, i.e. a
		// neighbour exists.
		GlobalSpace.TierActivityGlobal.iBtnDown.setEnabled(mCurrentFocusCordinates.iZ!=GlobalSpace.PlaceInfo.lowerTier(mCurrentFocusCordinates.iZ));
		}
		catch(NullPointerException pException)
		{
			
		}
		
	}
}
