/*
 * Handles a broadcast of the avatar's current position. It scales the received x and y by the
 * ratio for the received zoom level and stores the result as the avatar position in the shared
 * GlobalSpace.PlaceInfo, then refreshes the avatar manager. When center-location mode is on, it
 * also re-broadcasts the position as the "current_focus" and moves the tier view. When the shared
 * CurrentPoint differs from the last one seen, it requests a path from the server and rebuilds the
 * path manager's segments. Scanning is stopped for the length of that request.
 */
package com.sm.crux.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sm.crux.GlobalSpace;
import com.sm.crux.lps.Punto;
import com.sm.crux.lps.ScanBroadcastReceiver;
import com.sm.crux.path.PathSegment;
import com.sm.crux.util.Coordinates;
import com.sm.crux.util.ServerConection;
import com.sm.xml.XmlDocument;
import com.sm.xml.XmlNode;

import java.io.InputStream;

/**
 * this class receive the coordinates of the current position of the avatar and update position
 * 
 *
 */
public class CurrentPositionReceiver extends BroadcastReceiver
{	

	/**
	 * Holds the CurrentPoint seen on the last path draw and is compared by reference. It starts
	 * null, so the first broadcast with a non-null CurrentPoint draws a path.
	 */
	private Punto punto;
	@Override
	public void onReceive(Context pContext, Intent pIntent)
	{	
		// The zoom level defaults to 1 when the extra is absent and indexes getZoomLevels(). Its
		// entry multiplies the raw x and y, so x=200 at a ratio of 1.5 becomes 300. The tier is
		// not scaled.
		int mPositionZoom = pIntent.getIntExtra("point_zoomlevel", 1);
		float mCurrentZoomRatio = GlobalSpace.PlaceInfo.getZoomLevels().get(mPositionZoom);
		int mPositionX = (int)(pIntent.getIntExtra("point_x", 0)*mCurrentZoomRatio);
		int mPositionY = (int)(pIntent.getIntExtra("point_y", 0)*mCurrentZoomRatio);
		int mPositionTier= pIntent.getIntExtra("point_z", 0);
		
		Coordinates mReceivedCoordinates = new Coordinates(mPositionX, mPositionY, mPositionTier, mPositionZoom);
		
		// The same Coordinates object is shared with the avatar manager, and the zoom listeners
		// later rescale AvatarPosition in place.
		GlobalSpace.PlaceInfo.AvatarPosition = mReceivedCoordinates;
		//se actualiza la posicion del avatar
		GlobalSpace.TierActivityGlobal.iAvatarManager.setCurrentPosition(mReceivedCoordinates);

		GlobalSpace.TierActivityGlobal.iAvatarManager.show();
		
		//Por si hay alguna instruccion broadcast al receiver current_focus
		if(GlobalSpace.CenterLocation)
		{
			// This carries the already scaled x and y. CurrentFocusReceiver copies point_x,
			// point_y and point_z into PlaceInfo but does not read point_zoomlevel.
			Intent mIntent = new Intent("current_focus");
			
			mIntent.putExtra("point_x", mPositionX);
			mIntent.putExtra("point_y", mPositionY);
			mIntent.putExtra("point_z", mPositionTier);
			mIntent.putExtra("point_zoomlevel", mPositionZoom);
			
			pContext.sendBroadcast(mIntent);
			
			//actualiza y mueve el mapa
			GlobalSpace.TierActivityGlobal.iTierView.continueBy(mReceivedCoordinates);
			
		}
		
		//solo se traza la ruta si cambio el punto
		if(GlobalSpace.PlaceInfo.CurrentPoint!= punto)
		{
			// punto is updated after DrawPath even when the request failed, because DrawPath
			// catches its own exceptions.
			DrawPath();
			punto = GlobalSpace.PlaceInfo.CurrentPoint;
		}
		
		
	}
	
	void DrawPath()
	{
		// A value of -1 means no destination is set, so nothing is cleared or requested.
		int mPointDestinationID=GlobalSpace.PlaceInfo.PointDestinationId;
		if(mPointDestinationID!=-1)
		{
			try
			{
				String mServiceURL;
				
				// Old segments are removed before the request, so a failed request leaves no path
				// on screen.
				GlobalSpace.TierActivityGlobal.iTierView.iPathManager.deleteAll();
				
				mServiceURL = 	new StringBuilder().append(ServerConection.serverUrl)
													.append("/Service/GetPath.aspx?LocationId=")
													.append(GlobalSpace.PlaceInfo.LocationId)
													.append("&SectionId=")
													.append(GlobalSpace.PlaceInfo.SectionId)
													.append("&PointIdSource=")
													.append(GlobalSpace.PlaceInfo.PointId)
													.append("&PointIdDestination=")
													.append(mPointDestinationID).toString();
				// The finally block restarts scanning whether the request succeeds or throws. Any
				// exception then reaches the outer catch.
				try
				{
					int mPathLength;
					//Envío la instrucción para detener el escaneo------------------------------
					ScanBroadcastReceiver.stopScan();		
					
					InputStream mPathInputStream = ServerConection.getInputStream(mServiceURL);	
					XmlDocument mPathXmlDoc = new XmlDocument(mPathInputStream);
					
					XmlNode mCruxNode = mPathXmlDoc.GetRootNode();
					XmlNode mPath = mCruxNode.GetChild("Path");
					
					// PointLeft maps to iX, PointTop to iY and TierId to iZ. A malformed number
					// throws partway through, so segments added before it stay in the path
					// manager.
					for(XmlNode bSegmentNode:mPath.GetChilds("Segment"))
					{
						
						XmlNode mOriginPointNode= bSegmentNode.GetChild("SourcePoint");
						XmlNode mDestinationPointNode = bSegmentNode.GetChild("DestinationPoint");
						
						PathSegment mPathSegment = new PathSegment();
						
						mPathSegment.PointOrigin.iX		= Integer.parseInt(mOriginPointNode.GetChild("PointLeft").GetNodeValue());
						mPathSegment.PointOrigin.iY		= Integer.parseInt(mOriginPointNode.GetChild("PointTop").GetNodeValue());
						mPathSegment.PointOrigin.iZ		= Integer.parseInt(mOriginPointNode.GetChild("TierId").GetNodeValue());
						mPathSegment.PointOriginID		= Integer.parseInt(mOriginPointNode.GetChild("PointId").GetNodeValue());
						mPathSegment.PointOriginName	= mOriginPointNode.GetChild("PointName").GetNodeValue();
						
						mPathSegment.PointDestination.iX =Integer.parseInt(mDestinationPointNode.GetChild("PointLeft").GetNodeValue());
						mPathSegment.PointDestination.iY =Integer.parseInt(mDestinationPointNode.GetChild("PointTop").GetNodeValue());
						mPathSegment.PointDestination.iZ =Integer.parseInt(mDestinationPointNode.GetChild("TierId").GetNodeValue());
						mPathSegment.PointDestinationID=Integer.parseInt(mDestinationPointNode.GetChild("PointId").GetNodeValue());
						mPathSegment.PointDestinationName=mDestinationPointNode.GetChild("PointName").GetNodeValue();
						
						GlobalSpace.TierActivityGlobal.iTierView.iPathManager.addPathSegment(mPathSegment);
						
						
					}
					
					// PathSize is read from the root node, not from Path. The toast divides it by
					// 100 using integer division, so 2350 shows as "23m".
					mPathLength= Integer.parseInt(mCruxNode.GetChild("PathSize").GetNodeValue());
					GlobalSpace.TierActivityGlobal.iTierView.iPathManager.PathLength=mPathLength;
					
					// When the source point equals the destination, the destination is reset to
					// -1, so later point changes draw no path.
					if(GlobalSpace.PlaceInfo.PointId==GlobalSpace.PlaceInfo.PointDestinationId)
					{
						Toast.makeText(GlobalSpace.TierActivityGlobal, "A llegado a destino.", Toast.LENGTH_LONG).show();
						
						GlobalSpace.PlaceInfo.PointDestinationId=-1;
						
					}
					else
						Toast.makeText(GlobalSpace.TierActivityGlobal, "Distancia del recorrido: "+mPathLength/100+"m", Toast.LENGTH_LONG).show();
					
				}
				finally
				{
					//Envío la instrucción para iniciar el escaneo				
					ScanBroadcastReceiver.startScan();
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
	}
}
