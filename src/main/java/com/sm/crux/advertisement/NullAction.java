/*
 * Do-nothing action used when the server sends an unrecognised type id.
 */
package com.sm.crux.advertisement;

public class NullAction extends Action
{
    public int getActionType()
    {
        return Action.NULL;
    }

    public void execute()
    {
    }
}
