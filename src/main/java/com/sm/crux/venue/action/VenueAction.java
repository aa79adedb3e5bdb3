/*
 * Base for venue actions: each subclass runs its own execute and names its type code.
 */
package com.sm.crux.venue.action;

public abstract class VenueAction
{

	public static final int OPEN_URL = 1;
	public int iVenueActionId;
	
	public abstract void execute();
	public abstract int getActionType();
}
