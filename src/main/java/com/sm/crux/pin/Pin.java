/*
 * Describes one map marker: its position, tier, section, text, image file names and actions.
 * Visibility and tap tests work in map coordinates, and the tap box is sized by setDimensions, so
 * isTapped stays false until a positive width is set. getDrawable falls back to a shared default
 * bitmap from resources, and caches loaded files by file name in a static map that every pin
 * shares until refreshCache clears it. Equality covers ids, type, tier and coordinates only.
 */
package com.sm.crux.pin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.pin.action.PinAction;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Pin {
	public int iPinId;
	public int iLocationId;
	public int iPinTypeId;
	public int iSectionId;
	public int iTierId;
	public int iX;
	public int iY;
	public String iPinName;
	public String iPinDes;
	public boolean iActive = false;
	public String iPinImageFile;
	public String iPopupImageFile;
	public List<PinAction> iPinActions;
	public static BitmapDrawable cDefaultPinDrawable = null;
	protected static HashMap<String, Drawable> cPinCache = new HashMap<String,Drawable>();
	
	/**
	 * Built from the place that is current when the pin is created, not from the pin's own
	 * iLocationId and iSectionId.
	 */
	String mPath = "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/sections/" + GlobalSpace.PlaceInfo.SectionId + "/PinImages/";
	String Url = ServerConection.serverUrl + "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/sections/" + GlobalSpace.PlaceInfo.SectionId + "/PinImages/";

	private int iPinHeight;

	private int iPinWidth;
	
	public Pin() {
		super();
		iPinActions = new ArrayList<PinAction>();
	}
	
	/**
	 * Bounds are strict, so a pin exactly on an edge is not visible.
	 */
	public boolean isVisible(int pLeft, int pTop, int pRight, int pBottom, int pTierId) {
		return this.iTierId==pTierId && 
				this.iX>pLeft && this.iX<pRight &&
				this.iY>pTop && this.iY<pBottom;
	}
	
	public void setDimensions(int pWidth, int pHeight) {
		this.iPinWidth = pWidth;
		this.iPinHeight = pHeight;
	}
	
	public int getHeight() {
		return iPinHeight;
	}

	/**
	 * The box sits above the point, with the point at its bottom center, and shrinks with zoom.
	 * With iX 100, iY 200, size 40 by 60 and zoom 2, it spans x 90 to 110 and y 170 to 200.
	 */
	public boolean isTapped(int pX, int pY, float pZoom) {
		int mPinLeft = (int) (iX - iPinWidth/2/pZoom);
		int mPinTop = (int) (iY - iPinHeight/pZoom);
		int mPinRight = (int) (iX + iPinWidth/2/pZoom);
		int mPinBottom = iY;
		
		
		return (pX > mPinLeft && pX < mPinRight &&
				pY > mPinTop && pY <mPinBottom);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + iLocationId;
		result = prime * result + iPinId;
		result = prime * result + iPinTypeId;
		result = prime * result + iSectionId;
		result = prime * result + iTierId;
		result = prime * result + iX;
		result = prime * result + iY;
		return result;
	}

	/**
	 * Name, description, images and actions are ignored, so PinManager's contains check treats
	 * pins with matching ids, tier and coordinates as the same pin.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Pin other = (Pin) obj;
		if (iLocationId != other.iLocationId)
			return false;
		if (iPinId != other.iPinId)
			return false;
		if (iPinTypeId != other.iPinTypeId)
			return false;
		if (iSectionId != other.iSectionId)
			return false;
		if (iTierId != other.iTierId)
			return false;
		if (iX != other.iX)
			return false;
		if (iY != other.iY)
			return false;
		return true;
	}

	public String getDes() {
		return iPinDes;
	}

	public String getName() {
		return iPinName;
	}
	
	public int getX() {
		return iX;
	}
	
	public int getY() {
		return iY;
	}
	
	public void addAction(PinAction pPinAction) {
		this.iPinActions.add(pPinAction);
	}
	
	/**
	 * The default drawable is made once, on the first call, and needs
	 * GlobalSpace.TierActivityGlobal to be set.
	 */
	public Drawable getDrawable() {
		if (cDefaultPinDrawable == null) {
			Resources mRes = GlobalSpace.TierActivityGlobal.getResources();
			Bitmap mBitmap = BitmapFactory.decodeResource(mRes,R.drawable.pin);
			cDefaultPinDrawable = new BitmapDrawable(mRes,mBitmap);
		}
		
		Drawable mPinDrawable;
		if(iPinImageFile==null){
			mPinDrawable = cDefaultPinDrawable;
		}else{
			
			mPinDrawable=null;
			Url.concat(iPinImageFile);
			
			// A NullPointerException in the lookup is swallowed, and whatever was assigned so far,
			// possibly null, is returned.
			try{
				mPinDrawable = Pin.cPinCache.get(iPinImageFile);
				if(mPinDrawable==null){
					Log.v("Pin", "Cache miss");
					// A file missing on disk yields the default but is not cached, so the disk is
					// checked again on the next call.
					if (!FileManager.checkFileExistence(mPath +iPinImageFile)) {
						Log.v("Pin","No image detected on disk: " + iPinImageFile);
						mPinDrawable = cDefaultPinDrawable;
						} else {
							Resources mRes = GlobalSpace.TierActivityGlobal.getResources();
							Bitmap mPinBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Crux" + mPath +iPinImageFile,GlobalSpace.TierActivityGlobal.iBitmapOptions);
							mPinDrawable = new BitmapDrawable(mRes,mPinBitmap);
							Pin.cPinCache.put(iPinImageFile, mPinDrawable);
						}
				}
			} catch (NullPointerException e) {
				
			}
		}		
		return mPinDrawable;
	}
		

	
	/**
	 * Only drawables loaded from files are dropped; the default drawable stays.
	 */
	public static void refreshCache()
	{
		if(cPinCache!=null){
			cPinCache.clear();
		}
	}

}
