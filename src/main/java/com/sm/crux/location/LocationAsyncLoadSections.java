/*
 * Loads the current location's sections in the background and streams each parsed section to the
 * LocationActivity. doInBackground first copies a bundled sections.xml into place if no local copy
 * exists. It then asks XmlManager for a stream, passing itself as the XmlConsumer, so status codes
 * and new-version notices come back through setStatus and notifyNewVersion. It posts the
 * background image load to the UI thread and builds one Section, with its Wi-Fi configurations,
 * per Section node. onProgressUpdate adds each section to the activity's list, and onPostExecute
 * acts on mStatus alone. mStatus and newVersion are shared between the worker thread and the UI
 * callbacks.
 */
package com.sm.crux.location;

import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.os.AsyncTask;

import com.sm.crux.GlobalSpace;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.crux.util.XmlConsumer;
import com.sm.crux.util.XmlManager;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;
import com.sm.xml.XmlNodeList;

import java.io.InputStream;
import java.util.ArrayList;

public class LocationAsyncLoadSections extends  AsyncTask <LocationActivity,Section, ArrayList<Section> > implements XmlConsumer{
	private int iLocationID;
	private LocationActivity iLocationActivity;
	private int mStatus;
	public boolean newVersion = false;
	
	public LocationAsyncLoadSections() {
		// The location ID is fixed when the task is created, and it goes into both service URLs
		// and the bundled resource name.
		iLocationID = GlobalSpace.PlaceInfo.LocationId;
	}
		
	@Override
	protected ArrayList<Section> doInBackground(LocationActivity... pLocationActivities) {
		ArrayList<Section> mSections = new ArrayList<Section>();
		iLocationActivity = pLocationActivities[0];
		 // Reset to OK before the fetch. XmlManager may overwrite it through setStatus during
		 // getXmlStream, and a parse failure overwrites it with SERVER_ERROR.
		 mStatus = ServerConection.OK;
		
		 String mUrl = ServerConection.serverUrl + "/Service/GetSections.aspx?LocationId=" + iLocationID;
		 
		 String mVersionUrl = ServerConection.serverUrl + "/Service/GetLocationRevision.aspx?LocationId=" + iLocationID;
		 String mPath = "/locations/" + GlobalSpace.PlaceInfo.LocationId;
		 String mNodeName = "LocationRevision";
		 String mFile = "sections.xml";
		 
		 // Seeds the cached file from bundled resources only when it is missing, so a local
		 // sections.xml exists before XmlManager is consulted.
		 if(!FileManager.checkFileExistence(mPath + "/" + mFile)){
			 extractSectionsFromResources(mPath);
		 }
		 
		 // Passes the sections URL, the revision URL and the name of the node holding the
		 // revision. A null stream leaves the result null and mStatus at OK or at whatever
		 // XmlManager reported through setStatus.
		 InputStream mInputStream = XmlManager.getXmlStream(mUrl, mPath, mFile, mVersionUrl, mNodeName,this);
		 if (mInputStream == null){
			 mSections = null;
		 }
		 else{
			 try {
					XmlDocument mDocument = new XmlDocument(mInputStream);					
					XmlNode mCruxNode = mDocument.GetRootNode();
					XmlNode mSectionsNode = mCruxNode.GetChild("Sections");				
					XmlNodeList mSectionsList = mSectionsNode.GetChilds("Section");
					
					String mBackgroundUrl;
					// The activity's orientation decides which background image child is read;
					// only one of the two is loaded.
					if (iLocationActivity.iOrientation == Configuration.ORIENTATION_LANDSCAPE){						
						mBackgroundUrl = mCruxNode.GetChild("BackgroundImageLandscape").GetNodeValue();
					}
					else{
						mBackgroundUrl = mCruxNode.GetChild("BackgroundImagePortrait").GetNodeValue();
					}
					final String backgroundUrlValue = mBackgroundUrl;
					// loadBackgroundTask is posted to the UI thread. newVersion is read when the
					// runnable runs, after getXmlStream may already have set it through
					// notifyNewVersion.
					iLocationActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							iLocationActivity.loadBackgroundTask(newVersion, backgroundUrlValue);
							
						}
					});
					// Each Section is published as soon as it is built. If a later node throws,
					// the sections already published stay in the activity's list while mStatus
					// becomes SERVER_ERROR.
					for (XmlNode bSectionNode : mSectionsList) {						
						Section bSection = new Section();
						// A non-numeric Id throws NumberFormatException, which the catch below
						// turns into SERVER_ERROR.
						bSection.id = Integer.parseInt(bSectionNode.GetChild("Id").GetNodeValue());
						bSection.name = bSectionNode.GetChild("Name").GetNodeValue();
						bSection.nameColor = bSectionNode.GetChild("NameColor").GetNodeValue();
						bSection.imageNamePortrait = bSectionNode.GetChild("ImagePortrait").GetNodeValue();
						bSection.imageNameLandscape = bSectionNode.GetChild("ImageLandscape").GetNodeValue();
						
						// Procesar las conexiones.
						if(bSectionNode.GetChild("Connections").hasChilds()){
							XmlNodeList bConnectionsNode =  bSectionNode.GetChild("Connections").GetChilds("Connection");
							bSection.EnabledNetworks = new ArrayList<WifiConfiguration>();
							for (XmlNode bConnectionNode : bConnectionsNode) {
								
								String bPassword = bConnectionNode.GetChild("Password").GetNodeValue();
				
								WifiConfiguration wc = new WifiConfiguration();
								// The SSID is wrapped in double quotes, the form WifiConfiguration
								// uses for a text SSID, so Lobby becomes "Lobby".
								wc.SSID = "\"".concat(bConnectionNode.GetChild("SSID").GetNodeValue()).concat("\"");
								wc.status = WifiConfiguration.Status.DISABLED;  
								wc.priority = 40;
								
								// A non-empty password yields a WPA/WPA2 pre-shared-key setup
								// allowing both CCMP and TKIP, with the key quoted as a
								// passphrase. An empty password yields an open network with key
								// management NONE.
								if(bPassword.compareTo("") != 0 ){
									wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);  
							        wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);  
							        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);  
							        
							        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);  
							        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);  
							        
							        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);  
							        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);  
							        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);  
							        wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); 
							        wc.preSharedKey = "\"".concat(bConnectionNode.GetChild("Password").GetNodeValue()).concat("\"");
								}
								else{
									wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);					                			 
									wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
									wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
								}								
								bSection.EnabledNetworks.add(wc);
							}
						}
						// publishProgress delivers the section to onProgressUpdate on the UI
						// thread.
						publishProgress(bSection);
					}
				} 
				catch (Exception e) {
					mStatus = ServerConection.SERVER_ERROR;
					e.printStackTrace();
				}
			 
		 }
		 return mSections;
	
	}
	
	/**
	 * For location 7 this copies resource "sections7" of type "xml" to CRUX_DIRECTORY +
	 * "locations/7/sections.xml".
	 */
	private void extractSectionsFromResources(String pPath){
		// The target path is built from CRUX_DIRECTORY and iLocationID, not from pPath.
		FileManager.transferResourceToPath(String.format("sections%d", iLocationID), "xml", String.format("%slocations/%d/sections.xml",FileManager.CRUX_DIRECTORY, iLocationID));
	}
	
	@Override
	protected void onProgressUpdate(Section ... pSection) {
		// Each progress call carries exactly one Section, so only the first vararg element is
		// read.
		iLocationActivity.addSectionToList(pSection[0]);		
	}
	
	  @Override
	  protected void onPostExecute(ArrayList<Section> pSections) {
		  // The returned list is not consulted; the choice between an error dialog and building
		  // the pager rests only on mStatus.
		  if (mStatus != ServerConection.OK)
				iLocationActivity.showDialog(mStatus);
		  else
			  iLocationActivity.createPagerAdapter();
	     }

	@Override
	public void setStatus(int pErrorCode) {
		mStatus = pErrorCode;		
	}

	@Override
	public void notifyNewVersion() {
		newVersion = true;
		iLocationActivity.notifyNewVersion();
	}

	@Override
	public boolean hasNewVersion() {
		return newVersion;
	}
	
}
