/*
 * Loads the location catalogue in the background. If no local locations.xml exists, it seeds one
 * from bundled resources, then gets an XML stream from XmlManager, passing itself as the status
 * consumer, and parses each Location element. Each parsed location is published to the UI thread,
 * where it becomes a list row and a map marker on the current activity. A non-OK status, set
 * through setStatus or by the catch, makes onPostExecute show the activity's error dialog.
 */
package com.sm.crux.world;

import android.os.AsyncTask;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.sm.crux.GlobalSpace;
import com.sm.crux.location.Location;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.crux.util.XmlConsumer;
import com.sm.crux.util.XmlManager;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;
import com.sm.xml.XmlNodeList;

import java.io.InputStream;

public class WorldActivityAsyncTask extends AsyncTask<WorldActivity, Location, WorldActivity> implements XmlConsumer
{
	// Set from the UI thread by changeActivity and read by the worker.
	private volatile WorldActivity iMainActivity;
	/**
	 * Written on the worker by setStatus and the catch, and read in onPostExecute; values double
	 * as dialog ids.
	 */
	private int mStatus;
	
	@Override
	protected WorldActivity doInBackground(WorldActivity... pMainActivity)
	{
		// A screen that turned before the work began has already been handed on by changeActivity.
		if (iMainActivity == null)
			iMainActivity = pMainActivity[0];
		// Reset before getXmlStream, so a code that XmlManager reports through setStatus during
		// the call is kept.
		mStatus = ServerConection.OK;
		
		// Data info
		String mUrl = ServerConection.serverUrl + "/service/getlocations.aspx";
		String mFilePath = "/";
		String mFilename = "locations.xml";
		
		String mVersionUrl = ServerConection.serverUrl + "/service/GetWorldRevision.aspx";
		String mNodeName = "WorldRevision";
		
		// Seeds the local file only when none exists, so a file fetched earlier is not replaced.
		if (!FileManager.checkFileExistence(mFilename))
			extractLocationsFromResources(mFilename);
	
		// Passes the data URL, path, file name, revision URL, the node name to read from the
		// revision reply, and this object for status callbacks.
		InputStream mXMLStream = XmlManager.getXmlStream(mUrl, mFilePath, mFilename, mVersionUrl, mNodeName, this);
		    
		try
		{
	    	XmlDocument mDocument = new XmlDocument(mXMLStream);
	    	XmlNode mCruxNode = mDocument.GetRootNode();
	    	XmlNode mLocationsNode = mCruxNode.GetChild("Locations");
	    	final XmlNodeList mLocationsList = mLocationsNode.GetChilds("Location");
	    	
	    	// Inform the user that the updates are done. Must run it on the main thread
	    	iMainActivity.runOnUiThread(new Runnable()
      		{
				@Override
				public void run()
				{
					iMainActivity.dismissProgressDialog();
				}
      		}); 
	    	
	    	// LPS mode is on only when the node's value is exactly "S".
	    	GlobalSpace.PlaceInfo.LPSMode = "S".equals(mCruxNode.GetChild("LPSMode").GetNodeValue());

		
	    	// Initiate models
	    	for(XmlNode bLocationNode:mLocationsList)
	    	{
	    		Location bLocation = new Location();
	    		bLocation.id = Integer.parseInt(bLocationNode.GetChild("Id").GetNodeValue());
	    		bLocation.name = bLocationNode.GetChild("Name").GetNodeValue();
	    		// GeoPoint takes integer microdegrees, so for example 40416775 is 40.416775
	    		// degrees.
	    		bLocation.latitude = Integer.parseInt(bLocationNode.GetChild("Latitude").GetNodeValue());
	    		bLocation.longitude = Integer.parseInt(bLocationNode.GetChild("Longitude").GetNodeValue());
	    		
	    		// Each location reaches onProgressUpdate on the UI thread, so rows and markers
	    		// appear one at a time.
	    		publishProgress(bLocation);
	    	}
	    	
	    	
	    	// Reached only when parsing finishes without an exception.
	    	mXMLStream.close();
	    	
		}
		catch (Exception e)
		{
			// Any error, including a missing node or a non-numeric value, stops the loop;
			// locations already published stay shown, and the error dialog comes.
			e.printStackTrace();
			// The XML error is set only when no earlier code was reported, so a server status from
			// XmlManager wins.
			if (mStatus == ServerConection.OK)
				mStatus = ServerConection.XML_ERROR;
		}
		
		// Returns the current activity, which after a configuration change is the one set by
		// changeActivity; onPostExecute receives it.
		return iMainActivity;
	}
	
	
	

	

	private void extractLocationsFromResources(String pFilename)
	{
		// Copies the bundled "locations" xml resource into the crux directory under the given file
		// name.
		FileManager.transferResourceToPath("locations", "xml", FileManager.CRUX_DIRECTORY + pFilename);
	}

	protected void onProgressUpdate(Location... pLocation) 
	{
		// Update locations list.
		
		iMainActivity.addLocationToList(pLocation[0]);
		GeoPoint mPoint = new GeoPoint(pLocation[0].latitude,pLocation[0].longitude);
		
    	// The snippet is the id as text, for example id 12 gives "12", which ItemizedOverlay.onTap
    	// parses back.
    	OverlayItem mOverlayItem = new OverlayItem(mPoint,pLocation[0].name ,pLocation[0].id + "");
    	iMainActivity.addOverlay(mOverlayItem);

	}
	
	public void changeActivity(WorldActivity pMainActivity)
	{	
		iMainActivity = pMainActivity;		
	}    

	protected void onPostExecute(WorldActivity pWorldActivity) 
	{
	    // The status code doubles as the dialog id that WorldActivity.onCreateDialog maps to a
	    // message.
	    if (mStatus != ServerConection.OK) 
	   	 pWorldActivity.showDialog(mStatus);
	}


	@Override
	public void setStatus(int pErrorCode)
	{
		mStatus = pErrorCode;
	}
	
	@Override
	public void notifyNewVersion()
	{
		
	}
	
	@Override
	public boolean hasNewVersion()
	{
		return false;
	}

}
