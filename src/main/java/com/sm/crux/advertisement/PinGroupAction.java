/*
 * Holds pins parsed from the ad response and hands them to the tier activity to add when the ad is
 * tapped.
 */
package com.sm.crux.advertisement;

import com.sm.crux.GlobalSpace;
import com.sm.crux.pin.SinglePin;

import java.util.ArrayList;
import java.util.List;

public class PinGroupAction extends Action
{
    public List<SinglePin> iPins = new ArrayList<SinglePin>();

    /**
     * Appends to the existing list, so pins accumulate across calls.
     */
    public void addPins(ArrayList<SinglePin> pPinList)
    {
        iPins.addAll(pPinList);
    }

    public int getActionType()
    {
        return Action.PIN_GROUP;
    }

    public void execute()
    {

        try
        {
            GlobalSpace.TierActivityGlobal.addPins(iPins);
        }
        catch (NullPointerException e)
        {
        }
    }
}
