/*
 * Handles a tap on a destination in the go-to list. It records the destination id, closes the
 * dialog and clears the current path. It then requests a route from GetPath.aspx for the current
 * location, section, point and chosen destination. Each Segment element in the XML reply becomes a
 * PathSegment in the activity's path manager. PathSize is stored as the path length and shown as a
 * distance. Scanning is stopped for the request and restarted in a finally block. Both a socket
 * timeout and any other failure show the same retry message.
 */
package com.sm.crux.path;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sm.crux.GlobalSpace;
import com.sm.crux.lps.ScanBroadcastReceiver;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.ServerConection;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.InputStream;
import java.net.SocketTimeoutException;

/**
 * Nos enviara el sitio de destino del camino
 * 
 * */
public class PathDestinationOnClickListener implements AdapterView.OnItemClickListener {
	PathArrayAdapter iPathArrayAdapter;
	AlertDialog iDialogGoTo;

	TierActivity iAct;
	
	/**
	 * Constructor
	 * 
	 * */
	public PathDestinationOnClickListener(TierActivity pAct,
			PathArrayAdapter pPathArrayAdapter,
			AlertDialog pDialogGoTo) {
		iAct = pAct;
		iPathArrayAdapter = pPathArrayAdapter;
		iDialogGoTo = pDialogGoTo;
	}
	
	@Override
	public void onItemClick(AdapterView<?> pParent, View pView,
			int pPosition, long id) {
		
		Toast.makeText(GlobalSpace.TierActivityGlobal, "Determinando camino...", Toast.LENGTH_SHORT).show();
		
		// The destination is set before the request so the scan receiver can clear it on arrival;
		// it is assigned again after parsing.
		GlobalSpace.PlaceInfo.PointDestinationId = ((PathPoint) pParent.getItemAtPosition(pPosition)).getPointId();
		iDialogGoTo.dismiss();
		
        XmlDocument mPathXmlDoc;
        InputStream mPathInputStream;
        XmlNode mPathNode;
        XmlNode mCruxNode;
        XmlNode mOriginPointNode;
        XmlNode mDestinationPointNode;
        
        String mServiceURL;
        int mPointDestinationID = ((PathPoint) pParent.getItemAtPosition(pPosition)).getPointId();
        GlobalSpace.PlaceInfo.PointDestinationId = mPointDestinationID;
        
        try {
            // Remove the path we already have
            iAct.iPathManager.deleteAll();
	        
	        // PointIdSource is the point last chosen by the scan receiver, which is -1 when no
	        // position is known.
	        mServiceURL = ServerConection.serverUrl + 
			"/Service/GetPath.aspx?" + 
			"LocationId=" + GlobalSpace.PlaceInfo.LocationId +
			"&SectionId=" + GlobalSpace.PlaceInfo.SectionId +
			"&PointIdSource=" + GlobalSpace.PlaceInfo.PointId + 
			"&PointIdDestination=" + mPointDestinationID;
	        
	        try {
	        	// Stopped before the request; the finally block restarts scanning even when the
	        	// request or parsing throws.
	        	ScanBroadcastReceiver.stopScan();
	        	
				mPathInputStream = ServerConection.getInputStream(mServiceURL);	        
		        mPathXmlDoc = new XmlDocument(mPathInputStream);
		        // <Crux>
		        mCruxNode = mPathXmlDoc.GetRootNode();
		        // <Path>
		        mPathNode = mCruxNode.GetChild("Path");
		        
		        // Each Segment needs SourcePoint and DestinationPoint, with PointLeft (x),
		        // PointTop (y), TierId (z), PointId and PointName. A missing child or a
		        // non-numeric value throws to the outer catch, and segments already added stay.
		        for (XmlNode bSegmentNode: mPathNode.GetChilds("Segment")) {
		        	PathSegment mPathSegment = new PathSegment();
		        	mOriginPointNode = bSegmentNode.GetChild("SourcePoint");
		        	mDestinationPointNode = bSegmentNode.GetChild("DestinationPoint");		
		        	
		        	// SourcePoint
		        	mPathSegment.PointOrigin.iX = Integer.parseInt(mOriginPointNode.GetChild("PointLeft").GetNodeValue());
		        	mPathSegment.PointOrigin.iY = Integer.parseInt(mOriginPointNode.GetChild("PointTop").GetNodeValue());
		        	mPathSegment.PointOrigin.iZ = Integer.parseInt(mOriginPointNode.GetChild("TierId").GetNodeValue());
		        	mPathSegment.PointOriginID = Integer.parseInt(mOriginPointNode.GetChild("PointId").GetNodeValue());
		        	mPathSegment.PointOriginName = mOriginPointNode.GetChild("PointName").GetNodeValue();
		        	
		        	// DestinationPoint
		        	mPathSegment.PointDestination.iX = Integer.parseInt(mDestinationPointNode.GetChild("PointLeft").GetNodeValue());
		        	mPathSegment.PointDestination.iY = Integer.parseInt(mDestinationPointNode.GetChild("PointTop").GetNodeValue());
		        	mPathSegment.PointDestination.iZ = Integer.parseInt(mDestinationPointNode.GetChild("TierId").GetNodeValue());
		        	mPathSegment.PointDestinationID = Integer.parseInt(mDestinationPointNode.GetChild("PointId").GetNodeValue());
		        	mPathSegment.PointDestinationName = mDestinationPointNode.GetChild("PointName").GetNodeValue();
		        	
		        	// Each added segment triggers its own activity refresh.
		        	iAct.iPathManager.addPathSegment(mPathSegment);
		        }
		        
		        int mPathLength = Integer.parseInt(mCruxNode.GetChild("PathSize").GetNodeValue());
		        GlobalSpace.PlaceInfo.PointDestinationId = mPointDestinationID;
		        iAct.iPathManager.PathLength = mPathLength;
		        
		        // Integer division by 100 shown in metres; for example, 1250 shows as "12m".
		        Toast.makeText(GlobalSpace.TierActivityGlobal, "Distancia del recorrido: " + mPathLength / 100 + "m", Toast.LENGTH_LONG).show();
		        
		        iDialogGoTo.dismiss();
	        
	        } finally {
	        	ScanBroadcastReceiver.startScan();
	        }
	        
    	} catch (SocketTimeoutException e) {
			Toast.makeText(GlobalSpace.TierActivityGlobal, "No se pudo trazar el camino hasta la ubicacion. Vuelva a intenralo en unos segundos", Toast.LENGTH_LONG).show();
    		
    	} catch (Exception ex) {
        	ex.printStackTrace();
			Toast.makeText(GlobalSpace.TierActivityGlobal, "No se pudo trazar el camino hasta la ubicacion. Vuelva a intenralo en unos segundos", Toast.LENGTH_LONG).show();
    	}
	}
}
