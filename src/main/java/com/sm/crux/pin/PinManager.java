/*
 * Keeps the pins placed on the tier map and converts between map and screen coordinates with the
 * current zoom ratio. getCurrentlyVisiblePins stores the viewport, filters the pins and remembers
 * the result, so relayTapEvent hit-tests exactly the pins last shown. The zoom ratio stays null
 * until a position is set, so getRelativeLeft, getRelativeTop, getPinDrawable and relayTapEvent
 * need a prior position. Adding, removing or clearing pins asks the TierActivity to refresh.
 * Static helpers download pin and popup images once, refusing names that resolve outside their
 * folder.
 */
package com.sm.crux.pin;

import android.graphics.drawable.Drawable;

import com.sm.crux.GlobalSpace;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.Position;
import com.sm.crux.util.ServerConection;
import com.sm.ui.OverlayPopupManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinManager {
	private ArrayList<SinglePin> iPinList = new ArrayList<SinglePin>();
	public List<Pin> iCurrentlyDisplayedPins = new ArrayList<Pin>();
	private int iLeft, iRight, iTop, iBottom;
	private Float iZoomRatio;
	private int iTierId;
	private TierActivity iTierActivity;	
	private final String TAG = "PinManger";
	
	public PinManager(TierActivity pTierActivity) {
		super();
		iTierActivity = pTierActivity;
	}
	
	/**
	 * Right and bottom are divided by zoom; left and top are stored unchanged for getRelativeLeft/Top
	 * and divided in the visibility test. At zoom 2, a right edge of 800 becomes 400.
	 */
	public void setCurrentPosition(int pScreenLeft, int pScreenTop, int pScreenRight, int pScreenBottom, int pCurrentTierId) {
		// The zoom ratio is looked up in the place's zoom list at the current ZoomLevel index.
		iZoomRatio = GlobalSpace.PlaceInfo.getZoomLevels().get(GlobalSpace.PlaceInfo.ZoomLevel);
		iLeft = pScreenLeft;
		iTop = pScreenTop;
		iRight = (int) (pScreenRight/iZoomRatio);
		iBottom = (int) (pScreenBottom/iZoomRatio);
		iTierId = pCurrentTierId;
	}
	
	public void setCurrentPosition(Position pPosition) {
		setCurrentPosition(pPosition.screenLeft, pPosition.screenTop, pPosition.screenRight, pPosition.screenBottom, pPosition.currentTierId);
	}
	
	public synchronized List<Pin> getCurrentlyVisiblePins(Position pPosition) {
		setCurrentPosition(pPosition);
		// The list is replaced on every query, and relayTapEvent reverses a copy of it.
		iCurrentlyDisplayedPins = currentlyVisiblePins();
		return iCurrentlyDisplayedPins;
	}
	
	private List<Pin> currentlyVisiblePins() {
		List<Pin> mVisiblePins = new ArrayList<Pin>();
		for (SinglePin bPin : iPinList) {
			// Left and top are scaled here, so all four edges are map coordinates: a screen left
			// of 300 at zoom 2 becomes 150.
			if (bPin.isVisible((int) (iLeft/iZoomRatio), (int) (iTop/iZoomRatio), iRight, iBottom, iTierId)) {
				mVisiblePins.add(bPin);
			}
		}
		return mVisiblePins;
	}

	public CharSequence[] GetPinCategories () {
		List<String> mCategories = new ArrayList<String>();
		for (PinGroup bPinGroup : GlobalSpace.PlaceInfo.PinGroupList) {
			mCategories.add(bPinGroup.iPinGroupDesc);
		}
		return mCategories.toArray(new CharSequence[mCategories.size()]);
	}
	
	public boolean[] GetPinStates () {
		boolean[] mStates = new boolean[GlobalSpace.PlaceInfo.PinGroupList.size()];
		for (int i=0; i<mStates.length; i++) {
			mStates[i] = GlobalSpace.PlaceInfo.PinGroupList.get(i).isVisible;
		}
		return mStates;
	}
	
	/**
	 * Duplicates are found through Pin.equals. The refresh runs once per batch, even when nothing
	 * was added.
	 */
	public void addPins(List<SinglePin> pPins) {
		for (SinglePin bPin : pPins) {
			if (!iPinList.contains(bPin)) {
				iPinList.add(bPin);
			}
		}
		iTierActivity.refresh();
	}
	
	public void addPin(SinglePin pPin) {
		if (!iPinList.contains(pPin)) {
			iPinList.add(pPin);
			
		}
		iTierActivity.refresh();
		
	}
	
	/**
	 * Converts map to screen: a map y of 150 at zoom 2 with a top of 100 gives 200.
	 */
	public int getRelativeTop(int pAbsoluteTop) {
		return (int) (pAbsoluteTop*iZoomRatio - iTop);
	}
	
	public int getRelativeLeft(int pAbsoluteLeft) {
		return (int) (pAbsoluteLeft*iZoomRatio - iLeft);
	}

	/**
	 * Stores the image size on the pin for isTapped and popup placement, then sets bounds so the
	 * pin point is the drawable's bottom center: 40 by 60 at screen point (200, 300) gives bounds
	 * 180, 240, 220, 300. The default and cached drawables are shared between pins, so each one
	 * must be drawn before the next pin's bounds are set.
	 */
	public Drawable getPinDrawable(Pin pPin) {
		Drawable mPin = pPin.getDrawable();
		int w=mPin.getIntrinsicWidth();
        int h=mPin.getIntrinsicHeight();  
        pPin.setDimensions(w,h);
		int x=getRelativeLeft(pPin.getX())-(w/2);
	    int y=getRelativeTop(pPin.getY())-(h);
	    mPin.setBounds(x, y, x+w, y+h);
		return mPin;
	}

	public void deleteAll() {
		this.iPinList.clear();
		for (PinGroup bPinGroup : GlobalSpace.PlaceInfo.PinGroupList) {
			bPinGroup.isVisible = false;
		}
		iTierActivity.refresh();
	}
	
	/**
	 * Tap coordinates are divided by zoom to reach map space. Only the topmost hit opens a popup,
	 * and the loop stops there even if building the popup throws a NullPointerException, which is
	 * swallowed.
	 */
	public void relayTapEvent(int pX, int pY) {	
		List<Pin> mReversedPins = new ArrayList<Pin>(iCurrentlyDisplayedPins);
		// Reverses a copy of the shown pins, so later pins, which are drawn on top, get the tap
		// first.
		Collections.reverse(mReversedPins);
		for (Pin bPin : mReversedPins) {
			if (bPin.isTapped((int)(pX/iZoomRatio), (int)(pY/iZoomRatio), iZoomRatio)) {
				try{
					PinPopup bPopup = new PinPopup(GlobalSpace.TierActivityGlobal.findViewById(android.R.id.content), bPin);
					bPopup.showOnAbsolutePosition(getRelativeLeft(bPin.iX), getRelativeTop(bPin.iY));
					OverlayPopupManager.getInstance().setCurrentPopup(bPopup);
				} catch(NullPointerException e){		
				}
				return;
			}
		}
	}

	/**
	 * Removal uses Pin.equals; pins not in the list are ignored.
	 */
	public void removePins(ArrayList<SinglePin> pPinsToRemove) {
		for (Pin bPin : pPinsToRemove) {
			iPinList.remove(bPin);
		}
		iTierActivity.refresh();
	}
	
	/**
	 * The folder and URL use the pin's own location and section. A file already on disk is never
	 * fetched again, and an IOException leaves the image missing without notice.
	 */
	public static void donwloadPopupImage(Pin pPin) {
		
		if (pPin.iPopupImageFile!=null) {
			String mPath = "/locations/" + pPin.iLocationId + "/sections/" + pPin.iSectionId + "/PopupImages/";
			String mUrl = ServerConection.serverUrl + "/locations/" + pPin.iLocationId + "/sections/" + pPin.iSectionId + "/PopupImages/" + pPin.iPopupImageFile;
			
			try {
				if (isInsideFolder(mPath, pPin.iPopupImageFile) && !FileManager.checkFileExistence(mPath + pPin.iPopupImageFile)) {
					InputStream mInputStream = ServerConection.getInputStream(mUrl);
					FileManager.saveStream(mInputStream, mPath, pPin.iPopupImageFile);
				}
			} catch (IOException e) {
			}
		}
	}
	
	public static void donwloadPin(Pin pPin) {
		
		if (pPin.iPinImageFile != null)
			{
			String mPath = "/locations/" + pPin.iLocationId + "/sections/" + pPin.iSectionId + "/PinImages/";
			String mUrl = ServerConection.serverUrl + "/locations/" + pPin.iLocationId + "/sections/" + pPin.iSectionId + "/PinImages/" + pPin.iPinImageFile;
			
			try {
				if (isInsideFolder(mPath, pPin.iPinImageFile) && !FileManager.checkFileExistence(mPath + pPin.iPinImageFile)) 
				{
					InputStream mInputStream = ServerConection.getInputStream(mUrl);
					FileManager.saveStream(mInputStream, mPath, pPin.iPinImageFile);
				}
			
			}catch (IOException e) {}
		}
	}
	
	/**
	 * With folder /a/PopupImages, the name ../x.png resolves to /a/x.png and is refused. The added
	 * separator also stops a sibling such as /a/PopupImagesX from matching.
	 */
	private static boolean isInsideFolder(String pFolder, String pFileName) throws IOException {
		File mFolder = new File(pFolder).getCanonicalFile();
		File mFile = new File(mFolder, pFileName).getCanonicalFile();
		return mFile.getPath().startsWith(mFolder.getPath() + File.separator);
	}
}
