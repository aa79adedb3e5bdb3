/*
 * Collects SinglePin markers under an id and description; PinManager reads isVisible as the
 * category's checked state and clears it.
 */
package com.sm.crux.pin;

import java.util.ArrayList;

public class PinGroup {
	public ArrayList<SinglePin> iPins;
	public int iPinGroupId;
	public String iPinGroupDesc;
	public boolean isVisible = false;
	
	public PinGroup() {
		super();
		iPins = new ArrayList<SinglePin>();
	}
	
	public void addPin(SinglePin pPin) {
		this.iPins.add(pPin);
	}
}
