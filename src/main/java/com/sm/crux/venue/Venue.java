/*
 * Models one venue advertisement placed on a zoomable map. VenueAdRunnable fills its fields from
 * XML. createAnimation then builds a looping AnimationDrawable from frame files on external
 * storage and takes the venue's size from it. setPosition with getPosX and getPosY turns map
 * coordinates into screen offsets using GlobalSpace.PlaceInfo.ZoomRatio. Visibility depends on
 * whether the current point id is among the venue's valid points.
 */
package com.sm.crux.venue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.pin.Pin;
import com.sm.crux.util.Coordinates;
import com.sm.crux.venue.action.VenueAction;

import java.util.ArrayList;
import java.util.List;

public class Venue {
    public int iTierId;
    public int iLocationId;
    public int iSectionId;
    public int iVenueId;
    public String iVenueDes;
    public int iX;
    public int iY;
    public int posX;
    public int posY;
    public int iSpan;
    public AnimationDrawable iAnimation;
    public List<AnimationFrame> iAnimationFrames;
    /**
     * Uses GlobalSpace.TierActivityGlobal as its context at construction time.
     */
    public ImageView iImageView = new ImageView(GlobalSpace.TierActivityGlobal);
    public String iPopupImageFile;
    public int Width;
    public int Heigth;
    public List<VenueAction> Actions;
    public List<Integer> iValidPointIds = new ArrayList<Integer>();

    public void setPosition(Coordinates pCoordinates) {
        // Only the offset is divided by ZoomRatio before subtracting: iX 100, pCoordinates.iX 50
        // and ZoomRatio 2 give posX 75, which getPosX scales to 150.
        this.posX = (int) (this.iX - pCoordinates.iX
                / GlobalSpace.PlaceInfo.ZoomRatio);
        this.posY = (int) (this.iY - pCoordinates.iY
                / GlobalSpace.PlaceInfo.ZoomRatio);
    }

    public int getPosY() {
        return (int) (posY * GlobalSpace.PlaceInfo.ZoomRatio);
    }

    public int getPosX() {
        return (int) (posX * GlobalSpace.PlaceInfo.ZoomRatio);
    }

    public void createAnimation() {
        String mPath = "/Crux/locations/" + iLocationId + "/sections/"
                + iSectionId + "/VenueAnimations/";
        Drawable mFrame = null;
        iAnimation = new AnimationDrawable();
        // Frames are added in list order; span is each frame's duration in milliseconds.
        for (AnimationFrame bAnimFrame : iAnimationFrames) {
            Bitmap frameBitmap = BitmapFactory.decodeFile(Environment
                    .getExternalStorageDirectory()
                            + mPath
                            + bAnimFrame.image, GlobalSpace.TierActivityGlobal.iBitmapOptions);
            mFrame = new BitmapDrawable(
                    GlobalSpace.TierActivityGlobal.getResources(), frameBitmap);
            // Fall back to the default pin image when the frame could not be decoded
            if(frameBitmap == null) 
            	mFrame = new Pin().getDrawable();
            iAnimation.addFrame(mFrame, bAnimFrame.span);
        }
        // A venue with no frames shows the pin image, as an undecodable frame does.
        if (mFrame == null) {
            mFrame = new Pin().getDrawable();
            iAnimation.addFrame(mFrame, 1000);
        }
        // Size comes from the last frame.
        Width = mFrame.getIntrinsicWidth();
        Heigth = mFrame.getIntrinsicHeight();
        // Loops until stopped; the ImageView shows it as its background.
        iAnimation.setOneShot(false);
        iImageView.setBackgroundDrawable(iAnimation);
    }

    public boolean isVisibleAtCurrentPoint() {
        // contains compares by value, so a point id added twice does no harm.
        return iValidPointIds.contains(GlobalSpace.PlaceInfo.PointId);
    }

    public void addValidPoint(int pPointId) {
        iValidPointIds.add(pPointId);
    }
}
