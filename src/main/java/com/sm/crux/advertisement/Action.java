/*
 * Base type for tappable ad actions; the int constants tag each subclass's type.
 */
package com.sm.crux.advertisement;

public abstract class Action
{
	public static final int NULL = 1;
	public static final int OPEN_URL = 2;
	public static final int MOVE = 3;
	public static final int PIN_GROUP = 4;

	public abstract int getActionType();
	public abstract void execute();
}
