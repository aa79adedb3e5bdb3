/*
 * Asks the server for a route from the current point to a fixed destination point and loads it
 * into the shared path manager. execute reads location, section and source point from
 * GlobalSpace.PlaceInfo and builds a GetPath.aspx query. It turns each returned Segment node into
 * a PathSegment and then stores the total path size. Failures are reported with a toast.
 */
package com.sm.crux.pin.action;

import android.widget.Toast;

import com.sm.crux.GlobalSpace;
import com.sm.crux.lps.ScanBroadcastReceiver;
import com.sm.crux.path.PathSegment;
import com.sm.crux.util.ServerConection;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Iterator;

/**
 * Implements a trace path action to a specific pin.
 *
 */
public class TracePathPinAction extends PinAction {
	
	int iDestinationPointId;
	
	/**
	 * @param pPointId Destination point ID
	 */
	public TracePathPinAction(int pPointId) {
		iDestinationPointId = pPointId;
	}

	public void execute() {

		// With PointId at -1 the method only shows a toast and returns, before the destination is
		// stored or the old path is cleared.
		if (GlobalSpace.PlaceInfo.PointId == -1) {
			Toast.makeText(GlobalSpace.TierActivityGlobal, "Aun no se determino su posición actual", Toast.LENGTH_LONG).show();
			return;
		}

		Toast.makeText(GlobalSpace.TierActivityGlobal, "Determinando camino...", Toast.LENGTH_SHORT).show();
		
		// The destination is stored before the request, so it stays set even if the path lookup
		// fails.
		GlobalSpace.PlaceInfo.PointDestinationId = iDestinationPointId;


		try {
			// The previous route is cleared first, so a failed request leaves no segments from an
			// earlier path.
			GlobalSpace.TierActivityGlobal.iPathManager.deleteAll();
			PathSegment mPathSegment;
			
			String mServiceURL = ServerConection.serverUrl + "/Service/GetPath.aspx?LocationId="
			+ GlobalSpace.PlaceInfo.LocationId  + "&SectionId=" + GlobalSpace.PlaceInfo.SectionId + "&PointIdSource=" + GlobalSpace.PlaceInfo.PointId + "&PointIdDestination=" + iDestinationPointId;
			
			try{
				// Scanning is paused for the network request, and the finally block restarts it
				// whether parsing succeeds or throws.
				ScanBroadcastReceiver.stopScan();
				InputStream mPathInputStream = ServerConection.getInputStream(mServiceURL);
	
	
				XmlDocument mPathXmlDoc = new XmlDocument(mPathInputStream);
	
				XmlNode mCruxNode = mPathXmlDoc.GetRootNode();
				XmlNode mPathNode = mCruxNode.GetChild("Path");
				
				XmlNode mSegmentNode, mSourcePointNode, mDestinationPointNode;
				
				// Segments are added in document order. A non-numeric value makes Integer.parseInt
				// throw, which the generic catch below handles, after the earlier segments have
				// already been added.
				for(Iterator<XmlNode> mSegmentIterator = mPathNode.GetChilds("Segment").iterator(); mSegmentIterator.hasNext();){
					mSegmentNode = mSegmentIterator.next();
					
					mPathSegment = new PathSegment();
											
					mSourcePointNode = mSegmentNode.GetChild("SourcePoint");
					mDestinationPointNode = mSegmentNode.GetChild("DestinationPoint");
					
					// Source Point
					
					mPathSegment.PointOrigin.iX = Integer.parseInt(mSourcePointNode.GetChild("PointLeft").GetNodeValue());
					mPathSegment.PointOrigin.iY = Integer.parseInt(mSourcePointNode.GetChild("PointTop").GetNodeValue());
					mPathSegment.PointOrigin.iZ = Integer.parseInt(mSourcePointNode.GetChild("TierId").GetNodeValue());
					mPathSegment.PointOriginID = Integer.parseInt(mSourcePointNode.GetChild("PointId").GetNodeValue());
					mPathSegment.PointOriginName = mSourcePointNode.GetChild("PointName").GetNodeValue();
					
					// Destination Point 
					
					mPathSegment.PointDestination.iX = Integer.parseInt(mDestinationPointNode.GetChild("PointLeft").GetNodeValue());
					mPathSegment.PointDestination.iY = Integer.parseInt(mDestinationPointNode.GetChild("PointTop").GetNodeValue());
					mPathSegment.PointDestination.iZ = Integer.parseInt(mDestinationPointNode.GetChild("TierId").GetNodeValue());
					mPathSegment.PointDestinationID = Integer.parseInt(mDestinationPointNode.GetChild("PointId").GetNodeValue());
					mPathSegment.PointDestinationName= mDestinationPointNode.GetChild("PointName").GetNodeValue();
					
					// Agrega el segmento;
					
					GlobalSpace.TierActivityGlobal.iPathManager.addPathSegment(mPathSegment);
					
				} // fin recorrido de nodos
					
				int mLength = Integer.parseInt(mCruxNode.GetChild("PathSize").GetNodeValue());
				GlobalSpace.TierActivityGlobal.iPathManager.PathLength = mLength;
				// Integer division by 100 gives whole metres and drops the remainder, so a
				// PathSize of 1250 shows as 12m.
				Toast.makeText(GlobalSpace.TierActivityGlobal, "Distancia del recorrido: " + mLength / 100 + "m", Toast.LENGTH_LONG).show();
			}finally{
				ScanBroadcastReceiver.startScan();
			}

		}catch(SocketTimeoutException ste){
			// A timeout shows the same retry message as other failures but prints no stack trace.
			Toast.makeText(GlobalSpace.TierActivityGlobal, "No se pudo trazar el camino hasta la ubicacion. Vuelva a intenralo en unos segundos", Toast.LENGTH_LONG).show();
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(GlobalSpace.TierActivityGlobal, "No se pudo trazar el camino hasta la ubicacion. Vuelva a intenralo en unos segundos", Toast.LENGTH_LONG).show();
		}
		
	}
	

	public int getActionType() {
		return TRACE_PATH;
	}

}
