/*
 * Loads a location's background bitmap off the main thread. Unless a new version is flagged it
 * decodes the cached file; otherwise, or when the cache can't be read, it downloads the image into
 * the cache and decodes the saved file. The result goes to LocationActivity.loadBackground.
 */
package com.sm.crux.location;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.sm.crux.GlobalSpace;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocationAsyncLoadBackground extends AsyncTask<LocationActivity, Void, Bitmap> {
	
	private LocationActivity iLocationActivity;
	Bitmap iImage = null;
	/**
	 * Both path and URL read LocationId when the task is constructed: for location 7 and
	 * background bg.png the file is bg.png under locations/7 and the URL is
	 * serverUrl/locations/7/bg.png.
	 */
	String iPath = "locations/" + GlobalSpace.PlaceInfo.LocationId;
	String iUrlBase = ServerConection.serverUrl + "/locations/" + GlobalSpace.PlaceInfo.LocationId;
	String iFilename;
	boolean iNewVersion;

	LocationAsyncLoadBackground(boolean pNewVersion, String pBackgroundUrl) {
		super();
		this.iNewVersion = pNewVersion;
		this.iFilename = pBackgroundUrl;
		this.iUrlBase += "/" + pBackgroundUrl;
		
	}
	
	@Override
	protected Bitmap doInBackground(LocationActivity... pLocationActivities) {
		iLocationActivity = pLocationActivities[0];
		
		File mFile = FileManager.getFile(iPath, iFilename);
		// use the cached image unless a new version is available
		if (!iNewVersion) {
			// A cache file that cannot be opened or read falls through to the download below.
			try {
				FileInputStream mCachedImage = new FileInputStream(mFile);
				iImage = BitmapFactory.decodeStream(mCachedImage);
				mCachedImage.close();
				return iImage;
			} catch (IOException e){
			}
		}
		try {

			InputStream image = ServerConection.getInputStream(iUrlBase);
			FileManager.saveStream(image, iPath, iFilename);
			iImage = BitmapFactory.decodeFile(mFile.getPath());

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns null if both paths fail, and onPostExecute hands that on to loadBackground.
		return iImage;
	}
	
	@Override
	protected void onPostExecute(Bitmap pImage) {
		iLocationActivity.loadBackground(pImage);
	}
}
