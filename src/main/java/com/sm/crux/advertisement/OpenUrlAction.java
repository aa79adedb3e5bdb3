/*
 * Opens the ad's URL through an ACTION_VIEW intent started from the tier activity; nothing happens
 * if that activity is null.
 */
package com.sm.crux.advertisement;

import android.content.Intent;
import android.net.Uri;

import com.sm.crux.GlobalSpace;

public class OpenUrlAction extends Action
{
    String iUrl;

    public int getActionType()
    {
        return Action.OPEN_URL;
    }

    public void execute()
    {
        Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(iUrl));

        try
        {
            GlobalSpace.TierActivityGlobal.startActivity(mBrowserIntent);
        }
        catch (NullPointerException e)
        {
        }
    }
}
