/*
 * Handles a tap on a destination pin. It adds the pin to the activity's pin manager and scales the
 * pin's coordinates by the current zoom ratio. It then broadcasts them as a "current_focus" intent
 * with the tier and zoom level, and closes the dialog.
 */
package com.sm.crux.where_is;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.pin.PinArrayAdapter;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.tier.TierActivity;

public class WhereIsPinOnClickListener implements AdapterView.OnItemClickListener
{
	PinArrayAdapter iPinArrayAdapter;
	TierActivity iAct;
	AlertDialog iDialogWhereIs;
	
	public WhereIsPinOnClickListener(TierActivity pAct, PinArrayAdapter pPinArrayAdapter, AlertDialog pDialogWhereIs)
	{
		super();
		iAct = pAct;
		iPinArrayAdapter = pPinArrayAdapter;
		iDialogWhereIs = pDialogWhereIs;
	}
	
	@Override
	public void onItemClick(final AdapterView<?> pParent, View pView, final int pPosition, long pId)
	{
		final SinglePin mPin = (SinglePin)pParent.getItemAtPosition(pPosition);
		iAct.iPinManager.addPin(mPin);
		
		// The ratio is looked up by the current zoom level. For example, x 201 at ratio 1.5 gives
		// 301.5, which the int cast truncates to 301.
		Float mCurrentZoomRatio = GlobalSpace.PlaceInfo.getZoomLevels().get(GlobalSpace.PlaceInfo.ZoomLevel);
		int mActualLeft = (int) (mPin.iX * mCurrentZoomRatio);
		int mActualTop = (int) (mPin.iY * mCurrentZoomRatio);
		Intent mIntent = new Intent("current_focus");
		mIntent.putExtra("point_x", mActualLeft);
        mIntent.putExtra("point_y", mActualTop);
        // point_z carries the pin's tier id rather than a coordinate, so receivers can switch
        // tier.
        mIntent.putExtra("point_z", mPin.iTierId);
        mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
        
		// The broadcast goes through the global tier activity, while the pin was added through
		// iAct.
		GlobalSpace.TierActivityGlobal.sendBroadcast(mIntent);
		iDialogWhereIs.dismiss();
	}

}
