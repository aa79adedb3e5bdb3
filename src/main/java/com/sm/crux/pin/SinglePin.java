/*
 * Concrete pin type held by PinManager and PinGroup; it adds nothing to Pin.
 */
package com.sm.crux.pin;

public class SinglePin extends Pin {

	public SinglePin() {
		super();
	}
}
