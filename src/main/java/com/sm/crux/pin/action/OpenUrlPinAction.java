/*
 * Opens the stored URL by sending an ACTION_VIEW intent through the shared activity held in
 * GlobalSpace, and reports its type as OPEN_URL.
 */
package com.sm.crux.pin.action;

import android.content.Intent;
import android.net.Uri;

import com.sm.crux.GlobalSpace;

/**
 * Implements an Open URL action
 *
 */
public class OpenUrlPinAction extends PinAction {

	private String iUrl;

	/**
	 * @param pUrl Url to open
	 */
	public OpenUrlPinAction(String pUrl) {
		iUrl = pUrl;
	}

	@Override
	public void execute() {
		Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(iUrl));
		try {
			// A NullPointerException from this call is ignored, so nothing opens and the caller
			// sees no error.
			GlobalSpace.TierActivityGlobal.startActivity(mBrowserIntent);
		} catch (NullPointerException ex) {}
	}

	@Override
	public int getActionType() {
		return OPEN_URL;
	}

}
