/*
 * Fetches and parses the data for the current section (its antennas, points with their scan
 * observations, and category sets) and fills the shared collections in GlobalSpace.PlaceInfo. The
 * work runs on a background thread. The listener passed to execute supplies the new-version flag.
 * When that flag is set, all three XML files are downloaded again; otherwise only the missing ones
 * are. Antennas and categories are read as whole trees through XmlDocument. Points are streamed
 * through a SAX handler that switches between a zone mode and a beacon mode. The task returns true
 * only if every step completes, and onPostExecute stores that result in SectionPointsLoaded.
 */
package com.sm.crux.section;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.sm.category.Category;
import com.sm.category.CategorySet;
import com.sm.crux.CruxApp;
import com.sm.crux.GlobalSpace;
import com.sm.crux.lps.Punto;
import com.sm.crux.lps.Red;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.lps.Antenna;
import com.sm.lps.Antennas;
import com.sm.lps.Mesure;
import com.sm.lps.Observation;
import com.sm.lps.Zone;
import com.sm.lps.Zones;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoadPointsTask extends AsyncTask<LoadPointsTask.OnLoadPointsListener, Void, Boolean>
{
	private OnLoadPointsListener onLoadPointsListener;
	public interface OnLoadPointsListener
	{
		ContentResolver doGetContentResolver();
		boolean newVersion();
	}
	
	@Override
	protected Boolean doInBackground(OnLoadPointsListener... pListeners)
	{
		// Only the first listener is used, so execute must be given at least one; this line is
		// outside the try, so an empty array throws instead of making the task return false.
		onLoadPointsListener = pListeners[0];
		try
		{
			// The flag is read once, so all three download decisions below agree even if the
			// activity changes it meanwhile.
			boolean isNewVersion = onLoadPointsListener.newVersion();
			String sectionPath = "locations/" + GlobalSpace.PlaceInfo.LocationId + "/sections/" + GlobalSpace.PlaceInfo.SectionId;
	        // Each file is checked on its own, so a cache missing only points.xml downloads just
	        // that file unless a new version forces all three.
	        if(isNewVersion || !FileManager.checkFileExistence(sectionPath+"/Antennas.xml"))
	        {
	            String mSectionAntennasUrl = ServerConection.serverUrl + "/Service/GetSectionAntennas.aspx?LocationId=" + GlobalSpace.PlaceInfo.LocationId + 
	            	"&SectionId=" + GlobalSpace.PlaceInfo.SectionId;
	            FileManager.saveStream(ServerConection.getInputStream(mSectionAntennasUrl), FileManager.getFile(sectionPath, "/Antennas.xml"));
	        }
	        if(isNewVersion || !FileManager.checkFileExistence(sectionPath + "/points.xml"))
	        {
	            String mSectionPointUrl = ServerConection.serverUrl + "/Service/GetSectionPointAntennaLevel.aspx?LocationId=" + GlobalSpace.PlaceInfo.LocationId + 
	            	"&SectionId=" + GlobalSpace.PlaceInfo.SectionId + "&CategoryId=1&SubCategoryId=1";
	            FileManager.saveStream(ServerConection.getInputStream(mSectionPointUrl), FileManager.getFile(sectionPath, "/points.xml"));
	        }
	        if(isNewVersion || !FileManager.checkFileExistence(sectionPath + "/categories.xml"))
	        {
	        	String mSectionCategoriesUrl = ServerConection.serverUrl + "/Service/GetCategories.aspx?LocationId=" +
	        		GlobalSpace.PlaceInfo.LocationId + "&SectionId=" + GlobalSpace.PlaceInfo.SectionId;
	        	FileManager.saveStream(ServerConection.getInputStream(mSectionCategoriesUrl), FileManager.getFile(sectionPath, "/categories.xml"));
	        }
	        // The shared sets are replaced before parsing, so data from an earlier section or run
	        // is not mixed in; a failure later leaves them partly filled.
	        GlobalSpace.PlaceInfo.SectionAntennas = new HashSet<Red>();
	        GlobalSpace.PlaceInfo.SectionPoints = new HashSet<Punto>();
	        GlobalSpace.PlaceInfo.SectionBeacons = new HashSet<Punto>();
            File mAntennasFile = new File(Environment.getExternalStorageDirectory(), "/Crux/locations/" +
            		GlobalSpace.PlaceInfo.LocationId +  "/sections/" + GlobalSpace.PlaceInfo.SectionId + "/Antennas.xml");
            InputStream mAntennasXMLStream = new BufferedInputStream(new FileInputStream(mAntennasFile),8192);
            XmlNode mCruxNode = (new XmlDocument(mAntennasXMLStream)).GetRootNode();
            mAntennasXMLStream.close();
        	XmlNode mAntennasNode = mCruxNode.GetChild("Antennas");
        	String bssid, ssid;
			// Each antenna is recorded twice: as a Red with zero values in SectionAntennas and in
			// the Antennas registry through newAntenna.
			for(XmlNode bAntennaNode : mAntennasNode.GetChilds("Antenna"))
			{
				bssid = bAntennaNode.GetChild("AntennaBSSID").GetNodeValue();
				ssid = bAntennaNode.GetChild("AntennaSSID").GetNodeValue();
				GlobalSpace.PlaceInfo.SectionAntennas.add( new Red(bssid, ssid, 0, 0) );
				Antennas.newAntenna(bssid,ssid);
			}
			
			 File mPointsFile = new File(Environment.getExternalStorageDirectory(), "/Crux/locations/" +  GlobalSpace.PlaceInfo.LocationId +
					 "/sections/" + GlobalSpace.PlaceInfo.SectionId + "/points.xml");
			 
		     // Zones are gathered locally and handed to PlaceInfo only after the whole points file
		     // has parsed without error.
		     Zones zones = new Zones();
		     SAXParserFactory mFactory = SAXParserFactory.newInstance();
		     // Namespace-aware, so the handler below receives the localName it matches on.
		     mFactory.setNamespaceAware(true);
		     SAXParser sp = mFactory.newSAXParser();
		     sp.parse(mPointsFile, new DefaultHandler()
		     {
		    	// The handler keeps the most recently opened zone and observation, so an
		    	// Observation attaches to the last Point's zone and an Antenna to the last
		    	// Observation; an Observation before any Point, or an Antenna before any
		    	// Observation, throws a NullPointerException that ends the task with false.
		    	Zone zone;
		    	Observation observation;
		    	Mesure mesure;
		    	// The flag is true between the start and end tags of BeaconMarkedPoints; inside
		    	// that span Point elements become beacons, and Observation or Antenna elements are
		    	// ignored.
		    	boolean beacon;
		    	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		    	{	
		    		// This matches on localName, which the namespace-aware factory above fills in.
		    		if(localName.equals("BeaconMarkedPoints"))
		    		{	
		    			beacon = true;
		    		}
		    		if(!beacon)
		    		{	
		    			if(localName.equals("Point"))
			    		{	
			    			// A missing or non-numeric ZoneId or PointId makes Integer.valueOf
			    			// throw, which stops the parse and sends control to the outer catch.
			    			zone = new Zone(attributes.getValue("ZoneName"));
			    			zone.setId(Integer.valueOf(attributes.getValue("ZoneId")));
			    			zone.setPointId(Integer.valueOf(attributes.getValue("PointId")));
			    			zones.add(zone);
			    			
		    				// Regular points get an empty network set; their signal data lives in
		    				// the zone observations instead.
		    				HashSet<Red> redes = new HashSet<Red>(); 
							GlobalSpace.PlaceInfo.SectionPoints.add(new Punto(attributes.getValue("PointName"),
									Integer.valueOf(attributes.getValue("PointId")), false, redes,
									Integer.parseInt(attributes.getValue("PointLeft")),Integer.parseInt(attributes.getValue("PointTop")),
									Integer.parseInt(attributes.getValue("TierId")), Integer.parseInt(attributes.getValue("ZoneRadius"))));
			    		}
		    			else if(localName.equals("Observation"))
			    		{	
			    			observation = new Observation();
			    			zone.getScanObservations().add(observation);
			    		}
		    			else if(localName.equals("Antenna"))
		    			{	
		    				mesure = new Mesure(new Antenna(attributes.getValue("AntennaBSSID") , attributes.getValue("AntennaSSID")));
		    				mesure.setLevel(Integer.valueOf(attributes.getValue("AntennaLevel")));
		    				observation.getMesures().add(mesure);
			    		}
		    		}
		    		else
		    		{	
		    			if(localName.equals("Point"))
			    		{	
		    				HashSet<Red> redes = new HashSet<Red>();
		    				// The leading "" + turns an absent attribute into the text "null"
		    				// rather than a null reference, so a Point without AntennaBSSID yields
		    				// a Red whose BSSID is "null".
		    				redes.add(new Red(""+attributes.getValue("AntennaBSSID"), "" +attributes.getValue("AntennaSSID"),
		    						0, Integer.parseInt(attributes.getValue("BeaconLimit"))));
							GlobalSpace.PlaceInfo.SectionBeacons.add(new Punto(""+attributes.getValue("PointName"),
									Integer.parseInt(attributes.getValue("PointId")), true, redes,
									Integer.parseInt(attributes.getValue("PointLeft")),Integer.parseInt(attributes.getValue("PointTop")),
									Integer.parseInt(attributes.getValue("TierId")), Integer.parseInt(attributes.getValue("ZoneRadius"))));
			    		}
		    		}
		    	}

		    	public void endElement(String uri, String localName, String qName) throws SAXException 
		    	{
		    		// Clearing the flag at the closing tag makes any Point after the beacon block
		    		// a regular zone point again.
		    		if(localName.equals("BeaconMarkedPoints"))
					{	
		    			beacon = false;
					}
		    	}
		     });
			 
			 // Zones are published only here, so a parse failure leaves the earlier zones in
			 // place.
			 GlobalSpace.PlaceInfo.setZones(zones);
			 Log.d("zones", "YE ESTAN LAS ZONAS");
			 
			 File mCategoriesFile = new File(Environment.getExternalStorageDirectory(), "/Crux/locations/" +
					 GlobalSpace.PlaceInfo.LocationId +  "/sections/" + GlobalSpace.PlaceInfo.SectionId + "/categories.xml");
	         InputStream mXMLCategoriesStream = new BufferedInputStream(new FileInputStream(mCategoriesFile),8192);
	         mCruxNode = (new XmlDocument(mXMLCategoriesStream)).GetRootNode();
	         mXMLCategoriesStream.close();
	     	 XmlNode mCategorySetsNode = mCruxNode.GetChild("CategorySets");
	     	 // Categories are built in three nested levels (set, category, subcategory), and each
	     	 // level's list is created before its loop, so an empty container gives an empty list
	     	 // rather than null.
	     	 GlobalSpace.PlaceInfo.CategorySets = new ArrayList<CategorySet>();
	     	 int bSetId;
	     	 String bSetName;
	     	 CategorySet bCategorySet;
	     	 XmlNode bCategoriesNode;
	     	 XmlNode bSubCategoriesNode;
	     	 for(XmlNode bCategorySetNode : mCategorySetsNode.GetChilds("CategorySet"))
	     	 {
	     		 bSetId = Integer.parseInt(bCategorySetNode.GetChild("CategorySetId").GetNodeValue());
	     		 bSetName = bCategorySetNode.GetChild("CategorySetDes").GetNodeValue();
	     		 bCategorySet = new CategorySet(bSetId, bSetName);
         		 bCategoriesNode = bCategorySetNode.GetChild("Categories");
			     
         		 bCategorySet.Categories = new ArrayList<Category>();
	     		 for(XmlNode bCategoryNode : bCategoriesNode.GetChilds("Category"))
	     		 {
	     			 Category bCategory = new Category(Integer.parseInt(bCategoryNode.GetChild("CategoryId").GetNodeValue()),
					 					bCategoryNode.GetChild("CategoryDes").GetNodeValue());
	     			 bSubCategoriesNode = bCategoryNode.GetChild("SubCategories");
					 
	     			 bCategory.SubCategories = new ArrayList<Category>();
	     			 for(XmlNode bSubCategoryNode : bSubCategoriesNode.GetChilds("SubCategory"))
	     			 {
	     				 Category bSubCategory = new Category(Integer.parseInt(bSubCategoryNode.GetChild("SubCategoryId").GetNodeValue()),
	     						 				bSubCategoryNode.GetChild("SubCategoryDes").GetNodeValue(),
	     						 				Integer.parseInt(bSubCategoryNode.GetChild("PinGroupId").GetNodeValue()));
	     				 bCategory.SubCategories.add(bSubCategory);
					 }
	     			 bCategorySet.Categories.add(bCategory);
	     		 }
	     		 GlobalSpace.PlaceInfo.CategorySets.add(bCategorySet);
	     		 // A Wi-Fi scan is requested after each category set is added; an error here is
	     		 // only logged and does not change the task result.
	     		 try
	     		 {
	     			 ((WifiManager) CruxApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).startScan();
	     		 }
	     		 catch (Exception e) 
	     		 {
	     			 e.printStackTrace();
				 }
	     	 }
		}
		catch (Exception e) 
		{
			// Any download, parse or number-format failure ends here, which skips all remaining
			// steps.
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean pStatus)
	{
		// This runs on the UI thread after doInBackground; SectionActivity.onDestroy sets the same
		// flag back to false.
		GlobalSpace.PlaceInfo.SectionPointsLoaded = pStatus;
	}
}
