/*
 * Asks the map to focus on a target point by scaling the stored coordinates by the current zoom
 * ratio and broadcasting them in a current_focus intent with the target tier and zoom level.
 */
package com.sm.crux.advertisement;

import android.content.Intent;

import com.sm.crux.GlobalSpace;

public class MoveAction extends Action
{
    int iTargetLeft;
    int iTargetTop;
    int iTargetTierId;

    private Float mCurrentZoomRatio;

    public int getActionType()
    {
        return Action.MOVE;
    }

    public void execute()
    {
        // The ratio is looked up by the ZoomLevel index; target 200,100 at ratio 1.5 becomes
        // 300,150.
        mCurrentZoomRatio = GlobalSpace.PlaceInfo.getZoomLevels().get(GlobalSpace.PlaceInfo.ZoomLevel);

        int mActualLeft = (int) (iTargetLeft * mCurrentZoomRatio);
        int mActualTop = (int) (iTargetTop * mCurrentZoomRatio);

        Intent mIntent = new Intent("current_focus");

        mIntent.putExtra("point_x", mActualLeft);
        mIntent.putExtra("point_y", mActualTop);
        mIntent.putExtra("point_z", iTargetTierId);
        mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);

        try
        {
            GlobalSpace.TierActivityGlobal.sendBroadcast(mIntent);
        }
        catch (NullPointerException e)
        {
        }
    }
}
