/*
 * Fetches each given pin's popup and marker images through PinManager on a background thread, only
 * when constructed with true; otherwise the task does nothing.
 */
package com.sm.crux.pin;

import android.os.AsyncTask;

public class PinImageDownloader extends AsyncTask<Pin, Void, Void> {
	boolean iNewVersion;
	public PinImageDownloader(boolean pNewVersion) {
		super();
		iNewVersion = pNewVersion;
	}    
   
	protected Void doInBackground(Pin... pPinList) {
	    if (iNewVersion) {
	    	donwloadPinImages(pPinList);
	    }
        return null;
    }
       
    protected void onPostExecute(Void result) {
    }
    
	private void donwloadPinImages(Pin... pPinList) {
		for (Pin bPin : pPinList) {
			PinManager.donwloadPopupImage(bPin);
			PinManager.donwloadPin(bPin);
		}
	}	
}
