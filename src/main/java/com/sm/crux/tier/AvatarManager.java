/*
 * Places the animated avatar and the venue pins on the tier activity's avatar layer, and keeps
 * that layer aligned with the scrolling map. setVenuePins supplies the full venue list.
 * setCurrentPosition keeps only the venues visible at the current point, positions them, and
 * rebuilds the layer through createAvatar, which adds the avatar and each visible pin and starts
 * their frame animations. The layer is map-sized and centred on the avatar. refreshAvatarPosition
 * and show hide it unless the avatar's tier is the displayed tier. refreshAvatarPosition also
 * shifts the layer against the screen origin, and updateAnimatedPins moves pins that are already
 * on the layer.
 */
package com.sm.crux.tier;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sm.crux.GlobalSpace;
import com.sm.crux.util.Coordinates;
import com.sm.crux.venue.Venue;
import com.sm.crux.venue.VenuePopUp;
import com.sm.ui.OverlayPopupManager;

import java.util.ArrayList;

public class AvatarManager
{
	/**
	 * One shared, map-sized params object used for the layer; each refreshAvatarPosition call
	 * overwrites its margins instead of allocating new params.
	 */
	static RelativeLayout.LayoutParams cAvatarParams = new RelativeLayout.LayoutParams(GlobalSpace.MapWidth, GlobalSpace.MapHeight);

	int iLeft, iTop, iRight, iBottom, iTierId;
	Float iZoomRatio;

	ArrayList<Venue> iVisibleAnimationList = new ArrayList<Venue>();
	ArrayList<Venue> iVenueAdList = new ArrayList<Venue>();

	public void createAvatar()
	{

		// Clearing first lets createAvatar run on every setCurrentPosition without duplicating
		// views; the layer stays hidden until a tier check makes it visible.
		GlobalSpace.TierActivityGlobal.iAvatarLayer.removeAllViews();
		GlobalSpace.TierActivityGlobal.iAvatarLayer.setVisibility(View.INVISIBLE);

		// Create layout for the avatar
		RelativeLayout.LayoutParams mAvatarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Subtracting 16 and using -32 right and bottom margins centres a 32-pixel icon on the
		// layer's midpoint, e.g. MapWidth 1000 gives leftMargin 484.
		mAvatarParams.leftMargin = GlobalSpace.MapWidth / 2 - 16;
		mAvatarParams.topMargin = GlobalSpace.MapHeight / 2 - 16;
		mAvatarParams.rightMargin = -32;
		mAvatarParams.bottomMargin = -32;
		GlobalSpace.Avatar.setLayoutParams(mAvatarParams);
		GlobalSpace.TierActivityGlobal.iAvatarLayer.addView(GlobalSpace.Avatar);

		// Start the avatar animation.
		AnimationDrawable mAvatarAnimation = (AnimationDrawable) GlobalSpace.Avatar.getDrawable();
		mAvatarAnimation.start();

		for (Venue bVPin : iVisibleAnimationList)
		{
			bVPin.createAnimation();
			addAnimatedPin(bVPin);
		}

		// Redrawing the tier view is best-effort; a NullPointerException from a view that is not
		// ready is swallowed, so the pins are still added.
		try
		{
			GlobalSpace.TierActivityGlobal.iTierView.refresh();
		}
		catch (NullPointerException e)
		{
		}
	}

	public void refreshAvatarPosition(RelativeLayout.LayoutParams pParams, int pScreenLeft, int pScreenTop)
	{
		Boolean mSameTier;
		if (GlobalSpace.PlaceInfo.AvatarPosition == null)
		{
			mSameTier = false;
		}
		else
		{
			// The layer is shown only when the avatar's z coordinate equals the tier currently
			// displayed.
			mSameTier = GlobalSpace.PlaceInfo.AvatarPosition.iZ == GlobalSpace.PlaceInfo.TierId;

		}
		if (mSameTier)
		{
			GlobalSpace.TierActivityGlobal.iAvatarLayer.setVisibility(View.VISIBLE);
			// The avatar sits at the layer's centre, so margin = avatar map position - screen
			// origin - half the map size; e.g. iX 600, screen left 400, MapWidth 1000 gives -300,
			// placing the centre at 500-300 = 200 = 600-400 on screen.
			cAvatarParams.setMargins(-pScreenLeft + GlobalSpace.PlaceInfo.AvatarPosition.iX - GlobalSpace.MapWidth / 2, -pScreenTop + GlobalSpace.PlaceInfo.AvatarPosition.iY
					- GlobalSpace.MapHeight / 2, 0, 0);
			GlobalSpace.TierActivityGlobal.iAvatarLayer.setLayoutParams(cAvatarParams);
		}
		else
		{
			GlobalSpace.TierActivityGlobal.iAvatarLayer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Lays the venue's own ImageView out on the layer, centred on the venue's offset from the map
	 * centre. A click opens a VenuePopUp on the UI thread and registers it as the current overlay
	 * popup.
	 */
	public void addAnimatedPin(final Venue pVenue)
	{
		ImageView mImageView = pVenue.iImageView;

		RelativeLayout.LayoutParams mVenuePinLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Example: MapWidth 1000, Width 40, getPosX 100 gives 500-20+100 = 580.
		mVenuePinLayoutParams.leftMargin = GlobalSpace.MapWidth / 2 - pVenue.Width / 2 + pVenue.getPosX();
		mVenuePinLayoutParams.topMargin = GlobalSpace.MapHeight / 2 - pVenue.Heigth / 2 + pVenue.getPosY();

		mVenuePinLayoutParams.rightMargin = -pVenue.Width;
		mVenuePinLayoutParams.bottomMargin = -pVenue.Heigth;
		mImageView.setLayoutParams(mVenuePinLayoutParams);

		mImageView.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				GlobalSpace.TierActivityGlobal.runOnUiThread(new Runnable()
				{
					public void run()
					{
						VenuePopUp bPopup = new VenuePopUp(GlobalSpace.TierActivityGlobal.findViewById(android.R.id.content), pVenue);
						bPopup.showCenter();
						OverlayPopupManager.getInstance().setCurrentPopup(bPopup);
					}
				});
			}
		});
		GlobalSpace.TierActivityGlobal.iAvatarLayer.addView(mImageView);
		((AnimationDrawable) mImageView.getBackground()).start();
	}

	/**
	 * Reuses each pin's existing layout params with the same formula as addAnimatedPin, so each
	 * listed pin must already have RelativeLayout params from that method.
	 */
	public void updateAnimatedPins()
	{
		for (Venue bVPin : iVisibleAnimationList)
		{
			RelativeLayout.LayoutParams bVenuePinLayoutParams = (RelativeLayout.LayoutParams) bVPin.iImageView.getLayoutParams();
			bVenuePinLayoutParams.leftMargin = GlobalSpace.MapWidth / 2 - bVPin.Width / 2 + bVPin.getPosX();
			bVenuePinLayoutParams.topMargin = GlobalSpace.MapHeight / 2 - bVPin.Heigth / 2 + bVPin.getPosY();
			bVPin.iImageView.setLayoutParams(bVenuePinLayoutParams);
		}
	}

	/**
	 * Uses the same tier test as refreshAvatarPosition but only toggles visibility, leaving the
	 * layer's margins unchanged.
	 */
	public void show()
	{
		Boolean mSameTier;
		if (GlobalSpace.PlaceInfo.AvatarPosition == null)
		{
			mSameTier = false;
		}
		else
		{
			mSameTier = GlobalSpace.PlaceInfo.AvatarPosition.iZ == GlobalSpace.PlaceInfo.TierId;
		}

		if (mSameTier)
		{
			GlobalSpace.TierActivityGlobal.iAvatarLayer.setVisibility(View.VISIBLE);
		}
		else
		{
			GlobalSpace.TierActivityGlobal.iAvatarLayer.setVisibility(View.INVISIBLE);
		}
	}

	public void setCurrentPosition(Coordinates pCurrentCoordinates)
	{
		// The visible list is rebuilt from scratch, and only visible venues receive the new
		// coordinates.
		iVisibleAnimationList.clear();
		for (Venue bVenue : iVenueAdList)
		{
			if (bVenue.isVisibleAtCurrentPoint())
			{
				iVisibleAnimationList.add(bVenue);
				bVenue.setPosition(pCurrentCoordinates);
			}
		}
		this.createAvatar();
	}

	public void setVenuePins(ArrayList<Venue> pVenuePins)
	{
		// Stores the caller's list itself, so changes to it are picked up by the next
		// setCurrentPosition.
		this.iVenueAdList = pVenuePins;
	}
}
