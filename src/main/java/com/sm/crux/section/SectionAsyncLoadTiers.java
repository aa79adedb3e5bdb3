/*
 * Fetches the section's tiers.xml through XmlManager, passing this task as the XmlConsumer that
 * takes the status and new-version callbacks. It then parses the file on the background thread
 * into GlobalSpace in a fixed order: map size, zoom levels, the tier chunk folder, pin groups, and
 * last the tiers. The listener is set at the start of doInBackground. It is asked for the
 * orientation, given the background image URL, sent each tier on the UI thread and finally told
 * the status. Only after an OK load are the images of the collected pins fetched.
 */
package com.sm.crux.section;

import android.content.res.Configuration;
import android.os.AsyncTask;

import com.sm.crux.GlobalSpace;
import com.sm.crux.pin.PinGroup;
import com.sm.crux.pin.PinImageDownloader;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.pin.action.OpenUrlPinAction;
import com.sm.crux.pin.action.PinAction;
import com.sm.crux.pin.action.TracePathPinAction;
import com.sm.crux.sd.Interpreter;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.crux.util.XmlConsumer;
import com.sm.crux.util.XmlManager;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the tiers of the current section in the background: the map size, zoom levels, tiers and
 * pin groups reach GlobalSpace, each tier is published to the listener as it is parsed, and the
 * listener is told the final status.
 */
public class SectionAsyncLoadTiers extends AsyncTask<SectionAsyncLoadTiers.OnLoadTiersListener, Tier, ArrayList<Tier>> implements XmlConsumer {
	/**
	 * Copied from GlobalSpace at construction, so a later section change does not alter this run's
	 * URLs and paths.
	 */
	private int iLocationID;
	private int iSectionID;
	private OnLoadTiersListener iListener;
	/**
	 * Set to OK at the start of doInBackground; setStatus can replace it during the fetch, and a
	 * parse failure sets XML_ERROR. It is written on the background thread and read in
	 * onPostExecute.
	 */
	private int mStatus;
	/**
	 * Every parsed pin from all groups, kept in one list for the image download after success.
	 */
	private ArrayList<SinglePin> iPins = new ArrayList<SinglePin>();
	/**
	 * Set by notifyNewVersion and handed to the background callback and to PinImageDownloader.
	 */
	public boolean newVersion = false;

	/**
	 * getOrientation and onLoadBackgroundTask are called from the background thread;
	 * onProgressUpdate and onTiersLoaded run on the UI thread.
	 */
	public interface OnLoadTiersListener {
		int getOrientation();
		void onProgressUpdate(Tier tier);
		void onTiersLoaded(int status);
		void onNewVersion();
		void onLoadBackgroundTask(boolean newVersion, String backgroundUrl);
	}

	public SectionAsyncLoadTiers() {
		// Captured at construction, like the sections loader, so the caller sets the section first.
		iLocationID = GlobalSpace.PlaceInfo.LocationId;
		iSectionID = GlobalSpace.PlaceInfo.SectionId;
	}

	@Override
	protected ArrayList<Tier> doInBackground(OnLoadTiersListener... pListeners) {
		ArrayList<Tier> mTiers = new ArrayList<Tier>();
		// Only the first listener is used. It is stored before the fetch because notifyNewVersion,
		// reached through XmlManager, calls it.
		iListener = pListeners[0];
		mStatus = ServerConection.OK;

		String mUrl = ServerConection.serverUrl + "/Service/GetTiers.aspx?LocationId=" + iLocationID + "&SectionId=" + iSectionID;
		String mVersionUrl = ServerConection.serverUrl + "/Service/GetSectionRevision.aspx?LocationId=" + iLocationID + "&SectionId=" + iSectionID;
		// For LocationId 3 and SectionId 7 this gives locations/3/sections/7, which holds
		// tiers.xml and the Tiers chunk folder.
		String mPath = "locations/" + iLocationID + "/sections/" + iSectionID;

		InputStream mInputStream = XmlManager.getXmlStream(mUrl, mPath, "tiers.xml", mVersionUrl, "SectionRevision", this);
		if (mInputStream == null) {
			// An answer that is not Crux XML sets no status in XmlManager; without tiers there is
			// no map to open.
			if (mStatus == ServerConection.OK)
				mStatus = ServerConection.XML_ERROR;
			// onPostExecute then gets a null list, and the non-OK status keeps the pin image
			// download from starting.
			return null;
		}
		try {
			XmlNode mCruxNode = new XmlDocument(mInputStream).GetRootNode();

			String mBackgroundUrl;
			if (iListener.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
				mBackgroundUrl = mCruxNode.GetChild("BackgroundImageLandscape").GetNodeValue();
			else
				mBackgroundUrl = mCruxNode.GetChild("BackgroundImagePortrait").GetNodeValue();
			iListener.onLoadBackgroundTask(newVersion, mBackgroundUrl);

			GlobalSpace.MapWidth = Integer.parseInt(mCruxNode.GetChild("MapWidth").GetNodeValue());
			GlobalSpace.MapHeight = Integer.parseInt(mCruxNode.GetChild("MapHeight").GetNodeValue());

			// Levels are keyed 1..n, as the full map load and the position receiver expect; the map
			// opens at the first one.
			HashMap<Integer, Float> mZoomLevels = new HashMap<Integer, Float>();
			// Example: level 1 at ratio 0.5 and level 2 at ratio 1.0 give {1=0.5, 2=1.0} and a
			// start ratio of 0.5. With no level 1, unboxing the null ratio throws, and the load
			// ends as XML_ERROR.
			for (XmlNode bZoomNode : mCruxNode.GetChild("ZoomLevels").GetChilds("ZoomLevel")) {
				mZoomLevels.put(Integer.parseInt(bZoomNode.GetChild("Level").GetNodeValue()),
						Float.parseFloat(bZoomNode.GetChild("Ratio").GetNodeValue()));
			}
			GlobalSpace.PlaceInfo.setZoomLevels(mZoomLevels);
			GlobalSpace.PlaceInfo.ZoomLevel = 1;
			GlobalSpace.PlaceInfo.ZoomRatio = mZoomLevels.get(1);

			// Interpreter gets the local folder for tier chunks, which is created if it does not
			// exist.
			File mChunkDirectory = FileManager.getFile(mPath, "Tiers");
			mChunkDirectory.mkdirs();
			Interpreter.setDirectory(mChunkDirectory);

			ArrayList<PinGroup> mPinGroups = new ArrayList<PinGroup>();
			for (XmlNode bGroupNode : mCruxNode.GetChild("PinGroups").GetChilds("PinGroup")) {
				PinGroup bPinGroup = new PinGroup();
				bPinGroup.iPinGroupId = Integer.parseInt(bGroupNode.GetChild("PinGroupId").GetNodeValue());
				bPinGroup.iPinGroupDesc = bGroupNode.GetChild("PinGroupDes").GetNodeValue();
				for (XmlNode bPinNode : bGroupNode.GetChild("Pins").GetChilds("Pin")) {
					SinglePin bPin = new SinglePin();
					bPin.iLocationId = iLocationID;
					bPin.iSectionId = iSectionID;
					bPin.iPinId = Integer.parseInt(bPinNode.GetChild("PinId").GetNodeValue());
					bPin.iPinTypeId = Integer.parseInt(bPinNode.GetChild("PinTypeId").GetNodeValue());
					bPin.iTierId = Integer.parseInt(bPinNode.GetChild("TierId").GetNodeValue());
					bPin.iPinName = bPinNode.GetChild("PinName").GetNodeValue();
					bPin.iPinDes = bPinNode.GetChild("PinDes").GetNodeValue();
					bPin.iX = Integer.parseInt(bPinNode.GetChild("X").GetNodeValue());
					bPin.iY = Integer.parseInt(bPinNode.GetChild("Y").GetNodeValue());
					// An empty image name keeps null, so the default pin and no popup image are used.
					if (bPinNode.GetChild("PinImage").hasValue())
						bPin.iPinImageFile = bPinNode.GetChild("PinImage").GetNodeValue();
					if (bPinNode.GetChild("PopUpImage").hasValue())
						bPin.iPopupImageFile = bPinNode.GetChild("PopUpImage").GetNodeValue();
					for (XmlNode bActionNode : bPinNode.GetChild("Actions").GetChilds("Action")) {
						PinAction bPinAction;
						// A TypeId of TRACE_PATH builds a route action to PointId; any other type
						// id is read as a URL action.
						if (Integer.parseInt(bActionNode.GetChild("TypeId").GetNodeValue()) == PinAction.TRACE_PATH)
							bPinAction = new TracePathPinAction(Integer.parseInt(bActionNode.GetChild("PointId").GetNodeValue()));
						else
							bPinAction = new OpenUrlPinAction(bActionNode.GetChild("URL").GetNodeValue());
						bPinAction.iPinActionId = Integer.parseInt(bActionNode.GetChild("PinActionId").GetNodeValue());
						bPin.addAction(bPinAction);
					}
					bPinGroup.addPin(bPin);
					// Each pin is kept both in its group and in the flat list used for the image
					// download.
					iPins.add(bPin);
				}
				mPinGroups.add(bPinGroup);
			}
			GlobalSpace.PlaceInfo.PinGroupList = mPinGroups;

			GlobalSpace.PlaceInfo.Tiers = new ArrayList<Integer>();
			GlobalSpace.PlaceInfo.TiersData = new HashMap<Integer, Tier>();
			for (XmlNode bTierNode : mCruxNode.GetChild("Tiers").GetChilds("Tier")) {
				Tier bTier = new Tier();
				bTier.id = Integer.parseInt(bTierNode.GetChild("Id").GetNodeValue());
				bTier.name = bTierNode.GetChild("Name").GetNodeValue();
				bTier.nameColor = bTierNode.GetChild("NameColor").GetNodeValue();
				bTier.imageNamePortrait = bTierNode.GetChild("ImagePortrait").GetNodeValue();
				bTier.imageNameLandscape = bTierNode.GetChild("ImageLandscape").GetNodeValue();
				GlobalSpace.PlaceInfo.Tiers.add(bTier.id);
				GlobalSpace.PlaceInfo.TiersData.put(bTier.id, bTier);
				mTiers.add(bTier);
				// A tier is published only after it is in Tiers and TiersData, so it can be looked
				// up there when the listener gets it.
				publishProgress(bTier);
			}
		}
		catch (Exception e) {
			// Any parse failure, such as a non-numeric value, stops parsing here. GlobalSpace
			// keeps whatever was already set, and the partial tier list is still returned.
			mStatus = ServerConection.XML_ERROR;
			e.printStackTrace();
		}
		return mTiers;
	}

	@Override
	protected void onProgressUpdate(Tier... pTier) {
		iListener.onProgressUpdate(pTier[0]);
	}

	@Override
	protected void onPostExecute(ArrayList<Tier> pTiers) {
		// TiersLoaded is true only for OK, but every status still reaches the listener.
		GlobalSpace.PlaceInfo.TiersLoaded = mStatus == ServerConection.OK;
		if (mStatus == ServerConection.OK) {
			new PinImageDownloader(newVersion).execute(iPins.toArray(new SinglePin[iPins.size()]));
		}
		iListener.onTiersLoaded(mStatus);
	}

	@Override
	public void setStatus(int pErrorCode) {
		// Receives an error code during the fetch. doInBackground resets the status to OK only
		// before fetching, so this code is kept.
		mStatus = pErrorCode;
	}

	@Override
	public void notifyNewVersion() {
		newVersion = true;
		iListener.onNewVersion();
	}

	@Override
	public boolean hasNewVersion() {
		return newVersion;
	}

}
