/*
 * Unregisters the CurrentFocusReceiver registered by ReceiverRegister. Android throws
 * IllegalArgumentException if that receiver is not currently registered.
 */
package com.sm.crux.updater;

import android.content.Context;

public class ReceiverUnregister implements Runnable
{
	CurrentFocusReceiver iCurrentFocusReceiver;
	Context iContext;
	
	public ReceiverUnregister(Context pContext, CurrentFocusReceiver pCurrentFocusReceiver)
	{
		iContext = pContext;
		iCurrentFocusReceiver = pCurrentFocusReceiver;
	}
	
	@Override
	public void run()
	{
		//unregister receiver for focus
		iContext.unregisterReceiver(iCurrentFocusReceiver);
	}
}
