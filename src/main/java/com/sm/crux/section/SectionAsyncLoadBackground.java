/*
 * Loads the section's background image and passes it to SectionActivity. Unless a new version is
 * flagged, the cached file is decoded first. If that is not done or the cached read fails, the
 * image is downloaded, saved to the cache and decoded from there. The result, which can be null,
 * is handed to loadBackground.
 */
package com.sm.crux.section;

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

public class SectionAsyncLoadBackground extends AsyncTask <SectionActivity, Void, Bitmap>
{
	private SectionActivity iSectionActivity;
	Bitmap iImage = null;
	/**
	 * These paths are built from GlobalSpace when the task is constructed, so they follow the
	 * section that is current at that moment.
	 */
	String iPath = "locations/"+ GlobalSpace.PlaceInfo.LocationId + "/sections/" + GlobalSpace.PlaceInfo.SectionId;
	String iUrlBase = ServerConection.serverUrl + "/locations/" + GlobalSpace.PlaceInfo.LocationId +
						"/sections/" + GlobalSpace.PlaceInfo.SectionId;
	boolean iNewVersion;
	String iFilename;
	
	SectionAsyncLoadBackground(boolean pNewVersion, String pBackgroundUrl)
	{
		this.iNewVersion = pNewVersion;
		iFilename = pBackgroundUrl;
		iUrlBase += "/" + pBackgroundUrl;
	}
	
	@Override
	protected Bitmap doInBackground(SectionActivity ... pSectionActivities)
	{
		iSectionActivity = pSectionActivities[0];
		// A name with a ".." segment is rejected; "a/../b.png" splits on / or \ into "a", "..",
		// "b.png" and returns null.
		if(leavesFolder(iFilename))
		{
			return null;
		}
		File mFile = FileManager.getFile(iPath, iFilename);
		Bitmap bitmap;
		// An IOException while reading the cached file falls through to the download below.
		if(!iNewVersion)
		{
			try
			{
				FileInputStream mCachedImage = new FileInputStream(mFile);
				bitmap = BitmapFactory.decodeStream(mCachedImage);
				mCachedImage.close();
				return bitmap;
			}
			catch (IOException e){}
		}
		InputStream mInputStream;
		try
		{
			mInputStream = ServerConection.getInputStream(iUrlBase);		
			FileManager.saveStream(mInputStream, iPath, iFilename);
			bitmap = BitmapFactory.decodeFile(mFile.getPath());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			bitmap = null;
		}
		return bitmap;	
	}
	
	private static boolean leavesFolder(String pName)
	{
		if(pName == null)
			return false;
		for(String mSegment : pName.split("[/\\\\]"))
		{
			if(mSegment.equals(".."))
				return true;
		}
		return false;
	}
	
	@Override
	protected void onPostExecute(Bitmap pImage)
	{
		// A null bitmap is passed on as well, so loadBackground must accept it.
		iSectionActivity.loadBackground(pImage);
	}
}
