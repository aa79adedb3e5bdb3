/*
 * Periodically loads venue advertisements for the current location and section and hands the
 * unexpired ones to the tier activity. Unless GlobalSpace.UseCache is set, each run downloads the
 * advertisement XML, stamps it with a BaseTime and saves it as venues.xml. It then parses the
 * saved file into Venue objects, downloads missing popup images and animation frames, and passes
 * the list to setVenues. The runnable reposts itself on its Handler, timed from RerequestTime or
 * from the earliest expiry.
 */
package com.sm.crux.venue;

import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.sm.crux.GlobalSpace;
import com.sm.crux.lps.ScanBroadcastReceiver;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.crux.venue.action.OpenUrlVenueAction;
import com.sm.crux.venue.action.VenueAction;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;
import com.sm.xml.XmlNodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;

public class VenueAdRunnable implements Runnable {
    private ArrayList<Venue> iVenues;
    private Handler iHandler;
    /**
     * Seconds since the epoch when the saved XML was fetched, read back from its BaseTime node.
     */
    int iBaseTime;
    int iCurrentTime;
    String iServiceURL;
    String iPath;
    String iFilename;
    
    public VenueAdRunnable(Handler pHandler) {
        iHandler = pHandler;
        // The URL is built once from PlaceInfo at construction, so a later change of location or
        // section does not reach this instance.
        iServiceURL = ServerConection.serverUrl
				+ "/Service/GetVenueAdvertisement.aspx?LocationId="
				+ GlobalSpace.PlaceInfo.LocationId
				+ "&SectionId="
				+ GlobalSpace.PlaceInfo.SectionId;
        iPath = "/locations/" + GlobalSpace.PlaceInfo.LocationId
                + "/sections/" + GlobalSpace.PlaceInfo.SectionId;
        iFilename = "venues.xml";
    }

    @Override
    public void run() {
        Time now = new Time();
        now.setToNow();
        // toMillis returns milliseconds; dividing by 1000 gives whole seconds, on the same scale
        // as BaseTime.
        iCurrentTime = (int) (now.toMillis(false) / 1000);
        try {
            // In cache mode nothing is downloaded, and the previously saved file is reused with
            // its original BaseTime.
            if(!GlobalSpace.UseCache) saveXmlWithTimestamp(iServiceURL, iPath,iFilename);
            File mXmlFile = FileManager.getFile(iPath, iFilename);
            InputStream mVenueAdvertisingInputStream = new FileInputStream(mXmlFile);
            XmlNode mCruxNode = new XmlDocument(mVenueAdvertisingInputStream)
            .GetRootNode();
            mVenueAdvertisingInputStream.close();
            // BaseTime is the node saveXmlWithTimestamp appends; a missing or non-numeric value
            // throws into the outer catch.
            iBaseTime = Integer.parseInt(mCruxNode.GetChild("BaseTime")
                    .GetNodeValue());
            XmlNode mRequestTimeNode = mCruxNode.GetChild("RerequestTime");
            XmlNode mVenueAdvertisementNode = mCruxNode
            .GetChild("VenueAdvertisements");
            int mRequestTime = Integer.parseInt(mRequestTimeNode.GetNodeValue());

            // A fresh list each run; venues from the previous run are not carried over.
            iVenues=new ArrayList<Venue>();
            if (mVenueAdvertisementNode.hasChilds()) {
                for (XmlNode bVenueNode : mVenueAdvertisementNode
                        .GetChilds("VenueAdvertisement")) {
                    Venue bVenueAd = new Venue();
                    bVenueAd.iLocationId = GlobalSpace.PlaceInfo.LocationId;
                    bVenueAd.iSectionId = GlobalSpace.PlaceInfo.SectionId;
                    bVenueAd.iTierId = Integer.parseInt(bVenueNode
                            .GetChild("TierId").GetNodeValue());
                    bVenueAd.iVenueId = Integer.parseInt(bVenueNode.GetChild(
                            "VenueAdvertisementId").GetNodeValue());
                    bVenueAd.iVenueDes = bVenueNode.GetChild(
                            "VenueAdvertisementDes").GetNodeValue();
                    bVenueAd.iX = Integer.parseInt(bVenueNode.GetChild("X")
                            .GetNodeValue());
                    bVenueAd.iY = Integer.parseInt(bVenueNode.GetChild("Y")
                            .GetNodeValue());
                    bVenueAd.iSpan = Integer.parseInt(bVenueNode
                            .GetChild("Span").GetNodeValue());
                    // PopUpImage is optional; without a value iPopupImageFile stays null and no
                    // popup image is downloaded.
                    if(bVenueNode.GetChild("PopUpImage").hasValue())
                    	bVenueAd.iPopupImageFile = bVenueNode.GetChild("PopUpImage").GetNodeValue();
                    // Obtengo los puntos validos

                    for (XmlNode node : bVenueNode.GetChild("Points").GetChilds(
                            "PointId")) {
                        // Each PointId child adds one point where the venue is visible; a
                        // non-numeric id aborts the whole run.
                        bVenueAd.addValidPoint(Integer.parseInt(node
                                .GetNodeValue()));
                    }

                    XmlNodeList mAnimationFrameNodeList = bVenueNode
                    .GetChild("Animation").GetChilds("Frame");
                    ArrayList<AnimationFrame> bTempAnimationFrames = new ArrayList<AnimationFrame>();
                    bVenueAd.iAnimationFrames = bTempAnimationFrames;

                    for (XmlNode bAnimationFrameNode : mAnimationFrameNodeList) {
                        int bOrder = Integer.parseInt(bAnimationFrameNode
                                .GetChild("FrameOrder").GetNodeValue());
                        String bFrameName = bAnimationFrameNode
                        .GetChild("Image").GetNodeValue();
                        int bFrameSpan = Integer.parseInt(bAnimationFrameNode
                                .GetChild("Span").GetNodeValue());
                        bTempAnimationFrames.add(new AnimationFrame(bOrder,
                                bFrameName, bFrameSpan));
                    }
                    
                    XmlNodeList mVenueActions = bVenueNode.GetChild("Actions").GetChilds("Action");
                    bVenueAd.Actions = new ArrayList<VenueAction>();
                    for(XmlNode bVenueActionNode : mVenueActions ){
                    	VenueAction bVenueAction; 
                    	// Only OPEN_URL carries a real URL and id; any other type gets a placeholder
                    	// action with id -1.
                    	switch(Integer.parseInt(bVenueActionNode.GetChild("VenueAdvertisementActionTypeId").GetNodeValue())){
                    	case VenueAction.OPEN_URL: bVenueAction = new OpenUrlVenueAction(bVenueActionNode.GetChild("URL").GetNodeValue());
                    	bVenueAction.iVenueActionId = Integer.parseInt(bVenueActionNode.GetChild("VenueAdvertisementActionId").GetNodeValue());
                    	break;
                    	default: bVenueAction = new OpenUrlVenueAction("http://www.placeholder.example");
                    	bVenueAction.iVenueActionId = -1;
                    	break;
                    	}
                    	bVenueAd.Actions.add(bVenueAction);
                    }
                    // Keeps only venues not yet expired: with BaseTime 1000, Span 300 and now
                    // 1200, 1300 > 1200 keeps the venue, while at now 1300 it is dropped.
                    // Downloads happen only for kept venues, on this thread, before the list is
                    // handed over.
                    if(bVenueAd.iSpan+iBaseTime>iCurrentTime){
                    	iVenues.add(bVenueAd);
                    	donwloadPopupImage(bVenueAd);
                    	downloadVenueAnimation(bVenueAd);
                    }
                }
                try {
                	// A NullPointerException while handing over the list is swallowed so the
                	// scheduling below still happens.
                	GlobalSpace.TierActivityGlobal.setVenues(iVenues);
                } catch (NullPointerException e) {
                }
            }
            if (!Thread.currentThread().isInterrupted()) {
                // Without the cache, the server's RerequestTime in seconds sets the delay;
                // postDelayed takes milliseconds.
                if(!GlobalSpace.UseCache)iHandler.postDelayed(this, mRequestTime * 1000);
                else if(!iVenues.isEmpty()){
                	// In cache mode the next run is due when the first venue expires: a smallest
                	// Span of 300 with 200 seconds elapsed since BaseTime gives a 100-second
                	// delay. At zero or below, or with no venues, the runnable is not reposted.
                	mRequestTime = getSmallestSpan()-(iCurrentTime-iBaseTime);
                	if(mRequestTime>0)iHandler.postDelayed(this, mRequestTime * 1000);
                }
            }
        } catch (Exception bEx) {
            // Any failure in a run, whether network, parsing or a missing node, retries after 100
            // seconds.
            iHandler.postDelayed(this, 100000);
            bEx.printStackTrace();
        }
    }
    /**
     * Requires a non-empty list because it starts from element 0; run calls it only after the
     * isEmpty check.
     */
    private int getSmallestSpan() {
		int mSmallestSpan = iVenues.get(0).iSpan;
		for(Venue bVenue : iVenues){
			if(bVenue.iSpan<mSmallestSpan) mSmallestSpan = bVenue.iSpan; 
		}
		return mSmallestSpan;
	}
	private void saveXmlWithTimestamp(String pServiceURL, String pPath, String pFilename) throws Exception{
		Time now = new Time();
		now.setToNow();
		// Uses the same seconds clock as run, so BaseTime and iCurrentTime can be compared.
		int mCurrentTime = (int) (now.toMillis(false) / 1000);
		InputStream mVenueAdvertisingInputStream = ServerConection.getInputStream(pServiceURL);
		XmlDocument mVenueAdvertisingXmlDoc = new XmlDocument(
				mVenueAdvertisingInputStream);
		XmlNode mCruxNode = mVenueAdvertisingXmlDoc.GetRootNode();
		// Adds BaseTime to the root, so the saved file records when it was fetched.
		mCruxNode.AddChildNode("BaseTime", String.valueOf(mCurrentTime));
		String mOutputXmlString = mVenueAdvertisingXmlDoc.serializeXml();
		PrintWriter out = new PrintWriter(FileManager.getFile(pPath,
				pFilename));
		out.print(mOutputXmlString);
		out.close();
	}

    public static void downloadVenueAnimation(Venue pVenueAd) {

        String mPath = "/locations/" + pVenueAd.iLocationId + "/sections/"
                + pVenueAd.iSectionId + "/VenueAnimations/";
        String mUrlBase = ServerConection.serverUrl
				+ "/locations/" + pVenueAd.iLocationId
                + "/sections/" + pVenueAd.iSectionId + "/VenueAnimations/";
        for (AnimationFrame bAnimFrame : pVenueAd.iAnimationFrames) {
            try {
                // Skips frames whose name resolves outside the animation folder or that already
                // exist locally; a null name passes the folder check.
                if (isInsideFolder(mPath, bAnimFrame.image)
                        && !FileManager.checkFileExistence(mPath + bAnimFrame.image)) {
                    InputStream mInputStream = null;
                    // Scanning is stopped for the download and restarted in the finally block, so
                    // it resumes even when the download throws.
                    ScanBroadcastReceiver.stopScan();
                    try {
                        mInputStream = ServerConection
                        .getInputStream(mUrlBase + bAnimFrame.image);
						FileManager.saveStream(mInputStream, mPath, bAnimFrame.image);
					} finally {
						ScanBroadcastReceiver.startScan();
					}
                }
            } catch (IOException e) {
                // A failure on one frame is logged and the loop moves on to the next frame.
                Log.e("PinManager",
                "Fallo en la bajada de una animacion del VenuePin");
            }
        }
    }

	public static void donwloadPopupImage(Venue pVenue) {
		if(pVenue.iPopupImageFile!=null){
			String mPath = "/locations/" + pVenue.iLocationId + "/sections/"
					+ pVenue.iSectionId + "/PopupImages/";
			String mUrl = ServerConection.serverUrl
					+ "/locations/" + pVenue.iLocationId
					+ "/sections/" + pVenue.iSectionId + "/PopupImages/" + pVenue.iPopupImageFile;
			try {
				// Downloads only when the name stays inside PopupImages and the file is not
				// already saved.
				if (isInsideFolder(mPath, pVenue.iPopupImageFile)
						&& !FileManager.checkFileExistence(mPath + pVenue.iPopupImageFile)) {
					InputStream mInputStream = null;
					mInputStream = ServerConection
					.getInputStream(mUrl);
					FileManager.saveStream(mInputStream, mPath, pVenue.iPopupImageFile);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isInsideFolder(String pPath, String pFilename) throws IOException {
		// A null name is accepted without resolving any path.
		if (pFilename == null) return true;
		File mBase = new File(pPath).getCanonicalFile();
		File mTarget = new File(mBase, pFilename).getCanonicalFile();
		// Both paths are canonicalized, which resolves .. and symbolic links; the separator suffix
		// requires the target to lie strictly below the base. A name of ../x.png resolves outside
		// and is rejected, and so is a sibling folder whose name only starts with the base name.
		return mTarget.getPath().startsWith(mBase.getPath() + File.separator);
	}

}
