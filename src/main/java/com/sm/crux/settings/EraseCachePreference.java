/*
 * Adds a confirm dialog to the settings screen: the positive button deletes the Crux directory
 * through FileManager, and cancelling leaves the files as they are.
 */
package com.sm.crux.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.sm.crux.util.FileManager;

public class EraseCachePreference extends DialogPreference {
	
	public EraseCachePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult)
			FileManager.deleteCruxDirectory();
	}

}
