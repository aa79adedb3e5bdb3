/*
 * Builds and shows the popup for a venue. The constructor loads the venue's popup image from the
 * section's PopupImages folder, picks a layout from the image's shape, fills in the description
 * and an open-URL button, and sets the content view. showOnAbsolutePosition or showCenter then
 * displays it through the OverlayPopup window.
 */
package com.sm.crux.venue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.util.FileManager;
import com.sm.crux.venue.action.OpenUrlVenueAction;
import com.sm.crux.venue.action.VenueAction;
import com.sm.ui.OverlayPopup;

import java.io.File;

public class VenuePopUp extends OverlayPopup {
	
	private Venue         iVenue;
	private OpenUrlVenueAction iOpenURLAction = null;
	private ImageButton iOpenUrlButton;
	/**
	 * Self-reference so the click listener can dismiss this popup.
	 */
	private VenuePopUp   iPopupDialog;

	public VenuePopUp(View pAnchor,Venue pVenue) {
		super(pAnchor);
		Bitmap mPopupImage=null;
		this.iVenue=pVenue;
		this.iPopupDialog=this;
		boolean mImageLoadSuccessful;
		try{
			File mFile;
			String mPath = "/locations/" + GlobalSpace.PlaceInfo.LocationId +
			"/sections/" + GlobalSpace.PlaceInfo.SectionId+
			"/PopupImages/";
			mFile = FileManager.getFile(mPath, iVenue.iPopupImageFile);
			// decodeFile returns null for a missing or undecodable file; that, like any exception
			// here, hides the image.
			mPopupImage = BitmapFactory.decodeFile(mFile.getPath());
			mImageLoadSuccessful = mPopupImage != null;
		}	catch (Exception e) {
			e.printStackTrace();
			mImageLoadSuccessful = false;
		}
		LayoutInflater mInflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup mRoot;
		if(mImageLoadSuccessful){
			// Images wider than tall get the down layout; other images and failed loads get the
			// right layout, and a square image counts as not wider.
			if(mPopupImage.getWidth()>mPopupImage.getHeight()) 
				mRoot = (ViewGroup) mInflater.inflate(R.layout.venue_popup_down, null);
			else 
				mRoot = (ViewGroup) mInflater.inflate(R.layout.venue_popup_right, null);
		}else{
			mRoot = (ViewGroup) mInflater.inflate(R.layout.venue_popup_right, null);
		}
		
		
		TextView mTitle = (TextView) mRoot.findViewById(R.id.venuePopupTitle);
		ImageView mImageVenueDesc = (ImageView) mRoot.findViewById(R.id.imgDescriptionVenue);
		if(mImageLoadSuccessful){
			mImageVenueDesc.setImageBitmap(mPopupImage);
			mImageVenueDesc.setVisibility(View.VISIBLE);
		}else{
			mImageVenueDesc.setVisibility(View.GONE);
		}

		// An empty description hides the title view.
		if(iVenue.iVenueDes.compareTo("")!=0){
			mTitle.setText(iVenue.iVenueDes);
			mTitle.setVisibility(View.VISIBLE);
		}
		else mTitle.setVisibility(View.GONE);

		// If several OPEN_URL actions exist, the last one wins; other action types produce no
		// button.
		for(VenueAction bVenueAction : iVenue.Actions){
			if(bVenueAction.getActionType()==VenueAction.OPEN_URL){
				iOpenURLAction = (OpenUrlVenueAction) bVenueAction;
			}
		}
		// Boton para abrir una URL
		iOpenUrlButton = (ImageButton) mRoot.findViewById(R.id.venue_popup_open_url_button);
		if(iOpenURLAction!=null){
			iOpenUrlButton.setVisibility(View.VISIBLE);
			iOpenUrlButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iOpenURLAction.execute();
					iPopupDialog.dismiss();
				}
			});
		}else iOpenUrlButton.setVisibility(View.GONE);

		setContentView(mRoot);
	}
	
	public void showOnAbsolutePosition(int pX, int pY) {
		super.preShow();
		int xPos, yPos;
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootWidth  = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		yPos =  pY;
		
		// A point in the lower half places the popup above the venue: with screen height 800, pY
		// 500, venue Heigth 40 and popup height 200, yPos is 260.
		if(pY>screenHeight/2) yPos = pY - (iVenue.Heigth+rootHeight) ;
		
		// A point in the right half puts the popup's right edge at pX instead of its left edge.
		if(pX>screenWidth/2) 
			xPos = pX - rootWidth ;
		else
			xPos = pX ;
		
		popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
		popupWindow.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void showCenter(){
		super.preShow();
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
		// Centered in the window with no offset, whatever the venue's position.
		popupWindow.showAtLocation(this.anchor, Gravity.CENTER, 0, 0);
	}
}
