/*
 * Registers the given CurrentFocusReceiver for "current_focus" broadcasts, then immediately
 * broadcasts the focus stored in GlobalSpace.PlaceInfo so the map is refreshed from X, Y and the
 * tier. Registration comes before the send so the receiver is in place to get it.
 * ReceiverUnregister undoes this registration.
 */
package com.sm.crux.updater;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sm.crux.GlobalSpace;

public class ReceiverRegister implements Runnable
{
	CurrentFocusReceiver iCurrentFocusReceiver;
	Context iContext;
	
	public ReceiverRegister(Context pContext, CurrentFocusReceiver pCurrentFocusReceiver)
	{
		iContext = pContext;
		iCurrentFocusReceiver = pCurrentFocusReceiver;
	}
	
	@Override
	public void run()
	{
		//register receiver for focus
		iContext.registerReceiver(iCurrentFocusReceiver, new IntentFilter("current_focus"));
		
		//envia las coordenadas del focus actual
		Intent mIntent = new Intent("current_focus");
		
		mIntent.putExtra("point_x", GlobalSpace.PlaceInfo.X);
		mIntent.putExtra("point_y", GlobalSpace.PlaceInfo.Y);
		mIntent.putExtra("point_z", GlobalSpace.PlaceInfo.TierId);
		mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
		
		iContext.sendBroadcast(mIntent);
		
	}
}
