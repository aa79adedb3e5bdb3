/*
 * Builds an overlay popup for a tapped pin from an image in the current place's PopupImages
 * folder. The layout is chosen by the image's shape, the description becomes the title, and
 * buttons appear only for the open-URL and trace-path actions the pin carries.
 * showOnAbsolutePosition places the popup beside the pin's screen point, flipping it above or to
 * the left when the point is in the lower or right half of the screen. Each button runs its action
 * and then dismisses the popup.
 */
package com.sm.crux.pin;

import android.app.Service;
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
import com.sm.crux.pin.action.OpenUrlPinAction;
import com.sm.crux.pin.action.PinAction;
import com.sm.crux.pin.action.TracePathPinAction;
import com.sm.crux.util.FileManager;
import com.sm.ui.OverlayPopup;

import java.io.File;

public class PinPopup extends OverlayPopup {
	private Pin iPin;
	private PinPopup iPopupDialog;
	private OpenUrlPinAction iOpenURLAction = null;
	private TracePathPinAction iTracePathAction = null;
	private ImageButton iOpenUrlButton;
	private ImageButton iTracePathButton;
	
	public PinPopup (View pAnchor, Pin pPin) {
		super(pAnchor);
		
		this.iPin = pPin;
		iPopupDialog = this;
		
		Bitmap mPinImage = null;
		boolean mImageLoadSuccessful = true;
		// Any exception while locating or decoding the file means no image: the image view is
		// hidden and the right-hand layout is used.
		try{
			String mPath = "/locations/" + GlobalSpace.PlaceInfo.LocationId + "/sections/" + GlobalSpace.PlaceInfo.SectionId + "/PopupImages/";
			File mFile = FileManager.getFile(mPath, iPin.iPopupImageFile);
			mPinImage = BitmapFactory.decodeFile(mFile.getPath());
			// decodeFile returns null for a file it cannot open or decode
			mImageLoadSuccessful = mPinImage != null;
		}catch (Exception e){
			e.printStackTrace();
			mImageLoadSuccessful = false;
		}

		LayoutInflater mInflater = (LayoutInflater) this.anchor.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		ViewGroup mRoot;
		if (mImageLoadSuccessful) {
			// An image wider than it is tall gets the down layout; 400 by 300 picks it, 300 by 400
			// does not.
			if (mPinImage.getWidth()>mPinImage.getHeight()) {
				mRoot = (ViewGroup)mInflater.inflate(R.layout.pin_popup_down,null);
			} else {
				mRoot = (ViewGroup) mInflater.inflate(R.layout.pin_popup_right, null);
			}
		} else {
			mRoot = (ViewGroup) mInflater.inflate(R.layout.pin_popup_right, null);
		}
		TextView mTitle = (TextView) mRoot.findViewById(R.id.pinPopupTitle);
		ImageView mImagePinDesc = (ImageView) mRoot.findViewById(R.id.imgDescriptionPin);

		if (mImageLoadSuccessful) {
			mImagePinDesc.setImageBitmap(mPinImage);
			mImagePinDesc.setVisibility(View.VISIBLE);
		}  else {
			mImagePinDesc.setVisibility(View.GONE);
		}		

		// An empty description hides the title. A null one makes compareTo throw out of the
		// constructor, which relayTapEvent in PinManager swallows.
		if(iPin.getDes().compareTo("")!=0){
			mTitle.setText(iPin.getDes());
			mTitle.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
		}
		
		// If several actions share a type, the last one wins.
		for (PinAction bPinAction : iPin.iPinActions) {
			// Actions of type OPEN_URL and TRACE_PATH must be OpenUrlPinAction and
			// TracePathPinAction, or the casts throw.
			if (bPinAction.getActionType()==PinAction.OPEN_URL) {
				iOpenURLAction = (OpenUrlPinAction) bPinAction;
			}
			if (bPinAction.getActionType()==PinAction.TRACE_PATH) {
				iTracePathAction = (TracePathPinAction) bPinAction;
			}
		}
		iOpenUrlButton = (ImageButton) mRoot.findViewById(R.id.pin_popup_homepage_button);
		if (iOpenURLAction!=null) {
			iOpenUrlButton.setVisibility(View.VISIBLE);
		    // iPopupDialog is used because inside the listener, this refers to the listener, not
		    // the popup.
		    iOpenUrlButton.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {		    		
		    		iOpenURLAction.execute();
		    		iPopupDialog.dismiss();
		    	}
		    });
		} else {
			iOpenUrlButton.setVisibility(View.GONE);
		}
		
		iTracePathButton = (ImageButton) mRoot.findViewById(R.id.pin_popup_trace_path_button);
		if (iTracePathAction!=null) {
			iTracePathButton.setVisibility(View.VISIBLE);
		    iTracePathButton.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {		    		
		    		iTracePathAction.execute();		    		
		    		iPopupDialog.dismiss();
		    	}
		    });
		} else {
			iTracePathButton.setVisibility(View.GONE);
		}
		setContentView(mRoot);
	}	

	public void showOnAbsolutePosition(int pX, int pY) {
		super.preShow();
		root.measure(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        int rootWidth = root.getMeasuredWidth();
        int rootHeight = root.getMeasuredHeight();
        
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        // With a screen height of 800, pY 500 lies in the lower half, so with a pin height of 60
        // and a popup height of 200 the popup moves to y 240, above the pin. The pin height is 0
        // until getPinDrawable has set its dimensions.
        int y = pY, x = pX;
        
        
        if (pY>screenHeight/2) {
			y = pY -(iPin.getHeight() + rootHeight);
			
		}
        if (pX>screenWidth/2) {
        	x = pX - rootWidth;
        }
        
        popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
        popupWindow.showAtLocation(this.anchor, Gravity.NO_GRAVITY, x, y);
	}
}
