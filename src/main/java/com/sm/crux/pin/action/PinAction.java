package com.sm.crux.pin.action;

/**
 *	Implements a base class for action type classes
 *
 */
public abstract class PinAction {
	
	public int iPinActionId;
	
	/**
	 * Values returned by getActionType; each subclass returns exactly one of these.
	 */
	public static final int OPEN_URL = 1;
	public static final int TRACE_PATH = 2;
		
	/**
	 * Executes the action
	 */
	public abstract void execute();
	
	/**
	 * Gets the type of action.
	 * 
	 * @return One of {@link #OPEN_URL}, {@link #TRACE_PATH}
	 */
	public abstract int getActionType();
	
}
