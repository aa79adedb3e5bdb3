/*
 * Map screen of one tier. onCreate first resets the shared position state in GlobalSpace and
 * builds the pin, path and zone managers before the layout. It then wires the buttons, zoom and
 * touch, and starts positioning either through CruxLPSManager on its own HandlerThread or through
 * Wi-Fi scan broadcasts. The position receiver lives from onCreate to onDestroy, while the focus
 * receiver and the rotating ads run only while the screen is resumed. Other classes reach this
 * instance through GlobalSpace.TierActivityGlobal and its public fields and methods.
 */
package com.sm.crux.tier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.advertisement.AdvertisingRunnable;
import com.sm.crux.advertisement.AdvertismentOnClickListener;
import com.sm.crux.general.AboutActivity;
import com.sm.crux.lps.CruxLPSManager;
import com.sm.crux.lps.Permissions;
import com.sm.crux.lps.Punto;
import com.sm.crux.lps.ScanBroadcastReceiver;
import com.sm.crux.path.PathArrayAdapter;
import com.sm.crux.path.PathDestinationOnClickListener;
import com.sm.crux.path.PathManager;
import com.sm.crux.path.PathPoint;
import com.sm.crux.pin.PinGroup;
import com.sm.crux.pin.PinManager;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.search.SearchActivity;
import com.sm.crux.ui.TierDashboard;
import com.sm.crux.updater.CurrentFocusReceiver;
import com.sm.crux.updater.CurrentPositionReceiver;
import com.sm.crux.updater.ReceiverRegister;
import com.sm.crux.updater.ReceiverUnregister;
import com.sm.crux.venue.Venue;
import com.sm.crux.venue.VenueAdRunnable;
import com.sm.crux.zone.ZoneManager;
import com.sm.lps.GlobalPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one tier of the current section. Creates and starts the map's parts: the managers the
 * TierView draws from, the focus and position receivers, the positioning, the ads and the menu.
 */
public class TierActivity extends Activity
{
	private static final String TAG = "TierActivity";

	public TierView iTierView;
	public PinManager iPinManager;
	public PathManager iPathManager;
	public ZoneManager iZoneManager;
	public AvatarManager iAvatarManager;
	public RelativeLayout iAvatarLayer;
	public ImageButton iBtnUp;
	public ImageButton iBtnDown;
	public ImageButton iBtnLocate;
	public ZoomControls iZoomControls;
	public TextView iDisplay;
	public TextView iTxtPosition;
	public BitmapFactory.Options iBitmapOptions;

	private TierDashboard iDashboard;
	private View iAdLayout;
	private ImageView iImgAd;
	private Handler iHandler;
	private CurrentFocusReceiver iCurrentFocusReceiver;
	private CurrentPositionReceiver iCurrentPositionReceiver;
	private ScanBroadcastReceiver iScanBroadcastReceiver;
	private CruxLPSManager iLPSManager;
	private HandlerThread iPointCalculateThread;
	private VenueAdRunnable iVenueAdRunnable;
	/**
	 * Last touch position in view pixels, updated after every touch event; each move is measured
	 * against it.
	 */
	private int iTouchX, iTouchY;
	/**
	 * Set by any move between down and up, so a dragged touch is never treated as a tap.
	 */
	private boolean iDragged;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set first. onDestroy clears it only if no newer TierActivity has replaced it.
		GlobalSpace.TierActivityGlobal = this;

		// No position or destination is known yet; the map opens centred on the tier.
		GlobalSpace.PlaceInfo.PointId = -1;
		GlobalSpace.PlaceInfo.PointDestinationId = -1;
		GlobalSpace.PlaceInfo.CurrentPoint = null;
		GlobalSpace.PlaceInfo.AvatarPosition = null;
		GlobalSpace.CenterLocation = false;
		// Example: a 2000 x 1200 map starts focused at 1000, 600.
		GlobalSpace.PlaceInfo.X = GlobalSpace.GetMapWidth() / 2;
		GlobalSpace.PlaceInfo.Y = GlobalSpace.GetMapHeight() / 2;
		iBitmapOptions = new BitmapFactory.Options();

		// The TierView reads these managers when its surface is created.
		iPinManager = new PinManager(this);
		iPathManager = new PathManager(this);
		iZoneManager = new ZoneManager(this);

		setContentView(R.layout.tiers);
		iDashboard = new TierDashboard(this, SearchActivity.class, AboutActivity.class);

		iTierView = (TierView) findViewById(R.id.path_layer);
		iAvatarLayer = (RelativeLayout) findViewById(R.id.pin_layer);
		iBtnUp = (ImageButton) findViewById(R.id.btnUp);
		iBtnDown = (ImageButton) findViewById(R.id.btnDown);
		iBtnLocate = (ImageButton) findViewById(R.id.btnLocate);
		iZoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		iDisplay = (TextView) findViewById(R.id.display);
		iTxtPosition = (TextView) findViewById(R.id.txtPosition);
		iAdLayout = findViewById(R.id.adLayout);
		iImgAd = (ImageView) findViewById(R.id.imgAdd);

		iAvatarManager = new AvatarManager();

		iBtnUp.setOnClickListener(new BtnUpOnClickListener());
		iBtnDown.setOnClickListener(new BtnDownOnClickListener());
		iZoomControls.setOnZoomInClickListener(new ZoomInClickListener());
		iZoomControls.setOnZoomOutClickListener(new ZoomOutClickListener());
		// With the map at level 1, each zoom button is enabled only when its target level differs
		// from the current level.
		iZoomControls.setIsZoomInEnabled(GlobalSpace.PlaceInfo.getZoomInLevel() != GlobalSpace.PlaceInfo.ZoomLevel);
		iZoomControls.setIsZoomOutEnabled(GlobalSpace.PlaceInfo.getZoomOutLevel() != GlobalSpace.PlaceInfo.ZoomLevel);
		iBtnLocate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				locate();
			}
		});
		iImgAd.setOnClickListener(new AdvertismentOnClickListener());
		// The ad area stays hidden until displayAd sets an image.
		disableAd();
		iTierView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent pEvent)
			{
				return onMapTouch(pEvent);
			}
		});

		GlobalPreferences.setContext(this);
		GlobalPreferences.reload();

		iCurrentFocusReceiver = new CurrentFocusReceiver();
		iCurrentPositionReceiver = new CurrentPositionReceiver();
		// This receiver is registered for the whole life of the screen and unregistered in
		// onDestroy. The focus receiver is registered only while the screen is resumed.
		registerReceiver(iCurrentPositionReceiver, new IntentFilter("current_position"));

		// LPS mode matches zones through the lps library; otherwise beacons give the position.
		if (GlobalSpace.PlaceInfo.LPSMode)
		{
			// Point calculation runs on this thread's looper, off the UI thread. The thread is
			// quit in onDestroy after the scan stops.
			iPointCalculateThread = new HandlerThread("PointCalculateThread");
			iPointCalculateThread.start();
			iLPSManager = new CruxLPSManager(this, iTierView, new Handler(iPointCalculateThread.getLooper()));
			iLPSManager.startScan();
		}
		else
		{
			iScanBroadcastReceiver = new ScanBroadcastReceiver(iTierView);
			// Besides Wi-Fi scan results, the receiver also listens for the stop_scan and
			// start_scan actions.
			IntentFilter mFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
			mFilter.addAction("stop_scan");
			mFilter.addAction("start_scan");
			registerReceiver(iScanBroadcastReceiver, mFilter);
			// The waiting flag is set before the scan is requested.
			Permissions.getInstance().setWaitingForScan(true);
			((WifiManager) getSystemService(Context.WIFI_SERVICE)).startScan();
		}

		// Handler on the UI thread, shared by the venue ads and, while the screen is resumed, by
		// the rotating ads.
		iHandler = new Handler();
		iVenueAdRunnable = new VenueAdRunnable(iHandler);
		iHandler.post(iVenueAdRunnable);

		publishTierTitle();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Focus updates are taken only while the screen is resumed.
		new ReceiverRegister(this, iCurrentFocusReceiver).run();
		AdvertisingRunnable.GetInstance().SetHandler(iHandler);
		AdvertisingRunnable.GetInstance().start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AdvertisingRunnable.GetInstance().stop();
		new ReceiverUnregister(this, iCurrentFocusReceiver).run();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops any venue ad run still pending on the handler.
		iHandler.removeCallbacks(iVenueAdRunnable);
		// The avatar view is shared by every map screen; it leaves this one's layer with it.
		iAvatarLayer.removeAllViews();
		unregisterReceiver(iCurrentPositionReceiver);
		// onCreate started only one positioning mode, so each check stops only the mode that was
		// started.
		if (iScanBroadcastReceiver != null)
			unregisterReceiver(iScanBroadcastReceiver);
		if (iLPSManager != null)
		{
			iLPSManager.stopScan();
			iPointCalculateThread.quit();
		}
		if (GlobalSpace.TierActivityGlobal == this)
			GlobalSpace.TierActivityGlobal = null;
	}

	/**
	 * Centres the map on the user's position and keeps following it until a manual zoom or tier
	 * change.
	 */
	private void locate()
	{
		// Without a known avatar position there is nothing to centre on, so a toast is shown and
		// following stays off.
		if (GlobalSpace.PlaceInfo.AvatarPosition == null)
		{
			Toast.makeText(this, "Aun no se determino su posición actual", Toast.LENGTH_LONG).show();
			return;
		}
		// Following is turned on, and the button is disabled and shown with its off image.
		GlobalSpace.CenterLocation = true;
		iBtnLocate.setEnabled(false);
		iBtnLocate.setImageResource(R.drawable.locate_off);

		// The focus request carries the avatar's x, y and z and the current zoom level.
		Intent mIntent = new Intent("current_focus");
		mIntent.putExtra("point_x", GlobalSpace.PlaceInfo.AvatarPosition.iX);
		mIntent.putExtra("point_y", GlobalSpace.PlaceInfo.AvatarPosition.iY);
		mIntent.putExtra("point_z", GlobalSpace.PlaceInfo.AvatarPosition.iZ);
		mIntent.putExtra("point_zoomlevel", GlobalSpace.PlaceInfo.ZoomLevel);
		sendBroadcast(mIntent);
	}

	/**
	 * A drag moves the focus with the finger; a touch that does not move is a tap, passed to the
	 * pins in map pixels.
	 */
	private boolean onMapTouch(MotionEvent pEvent)
	{
		int mX = (int) pEvent.getX();
		int mY = (int) pEvent.getY();
		switch (pEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			iDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Any movement of one pixel or more counts as a drag. Example: a last point of 200,
			// 300 and a new point of 210, 300 lower the focus X by 10, so the map moves with the
			// finger.
			if (Math.abs(mX - iTouchX) + Math.abs(mY - iTouchY) > 0)
			{
				iDragged = true;
				GlobalSpace.PlaceInfo.X -= mX - iTouchX;
				GlobalSpace.PlaceInfo.Y -= mY - iTouchY;
				iTierView.continueBy(null);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is converted from view pixels to map pixels around the focus. Example: focus X
			// 1000, view width 480 and tap x 100 give 1000 - 240 + 100 = 860.
			if (!iDragged)
				iPinManager.relayTapEvent(GlobalSpace.PlaceInfo.X - iTierView.getWidth() / 2 + mX, GlobalSpace.PlaceInfo.Y - iTierView.getHeight() / 2 + mY);
			break;
		}
		// Stored for every action, so ACTION_DOWN sets the start point for the first move.
		iTouchX = mX;
		iTouchY = mY;
		// The event is always consumed, so the move and up events keep arriving.
		return true;
	}

	/**
	 * Shows the name of the current tier as the title.
	 */
	public void publishTierTitle()
	{
		// TierId must be a key of TiersData, which the tiers loader fills; otherwise the null
		// lookup throws on getName.
		iDashboard.setTitle(GlobalSpace.PlaceInfo.TiersData.get(GlobalSpace.PlaceInfo.TierId).getName());
	}

	public void refreshAvatar(int pScreenLeft, int pScreenTop)
	{
		// Places the avatar using the shared avatar params and the given screen offset.
		iAvatarManager.refreshAvatarPosition(AvatarManager.cAvatarParams, pScreenLeft, pScreenTop);
	}

	public void refresh()
	{
		// Does nothing while the tier view has not been found.
		if (iTierView != null)
			iTierView.refresh();
	}

	public void showPleaseWaitMessage()
	{
		Toast.makeText(this, "Por favor, espere...", Toast.LENGTH_SHORT).show();
	}

	public void printAvailableMemory()
	{
		Log.d(TAG, "Memoria disponible: " + Runtime.getRuntime().freeMemory() / 1024 + "KB");
	}

	/**
	 * Keeps the venue ads and shows those valid at the current position.
	 */
	public void setVenues(ArrayList<Venue> pVenues)
	{
		// When no position is known yet, only the list is stored and handed on.
		GlobalSpace.PlaceInfo.VenueAdList = pVenues;
		iAvatarManager.setVenuePins(pVenues);
		if (GlobalSpace.PlaceInfo.AvatarPosition != null)
			iAvatarManager.setCurrentPosition(GlobalSpace.PlaceInfo.AvatarPosition);
	}

	public int getAdWidth()
	{
		// Ads take the full display width.
		return getWindowManager().getDefaultDisplay().getWidth();
	}

	public int getAdHeight()
	{
		// The ad height is the fixed height from the ad layout's params.
		return iAdLayout.getLayoutParams().height;
	}

	public void disableAd()
	{
		iAdLayout.setVisibility(View.GONE);
	}

	public void displayAd(Bitmap pImage)
	{
		iImgAd.setImageBitmap(pImage);
		iAdLayout.setVisibility(View.VISIBLE);
	}

	public void addPins(List<SinglePin> pPins)
	{
		// Adds the pins without changing any group's visibility flag.
		iPinManager.addPins(pPins);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu pMenu)
	{
		getMenuInflater().inflate(R.menu.menu, pMenu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem)
	{
		switch (pItem.getItemId())
		{
		case R.id.pinGroupMenu:
			showPinGroups();
			return true;
		case R.id.mnuWhereIs:
			showGoTo();
			return true;
		case R.id.erase_pins:
			iPinManager.deleteAll();
			return true;
		case R.id.erase_path:
			// Clearing the path also forgets the destination, so -1 again means none.
			GlobalSpace.PlaceInfo.PointDestinationId = -1;
			iPathManager.deleteAll();
			return true;
		}
		return super.onOptionsItemSelected(pItem);
	}

	/**
	 * Pin groups checked in the list are shown on the map, unchecked ones removed.
	 */
	private void showPinGroups()
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.select_pins)
			.setMultiChoiceItems(iPinManager.GetPinCategories(), iPinManager.GetPinStates(), new DialogInterface.OnMultiChoiceClickListener()
			{
				public void onClick(DialogInterface pDialog, int pWhich, boolean pChecked)
				{
					// pWhich indexes PinGroupList directly, so the categories must be listed in
					// that list's order.
					PinGroup mPinGroup = GlobalSpace.PlaceInfo.PinGroupList.get(pWhich);
					// The flag is updated along with the pins so that it matches the checkbox.
					mPinGroup.isVisible = pChecked;
					if (pChecked)
						iPinManager.addPins(mPinGroup.iPins);
					else
						iPinManager.removePins(mPinGroup.iPins);
				}
			})
			.setPositiveButton(R.string.select_pins_done, null)
			.show();
	}

	/**
	 * Lists the section points as destinations; the chosen one gets its route traced.
	 */
	private void showGoTo()
	{
		// Until the section points are loaded, only a wait message is shown.
		if (!GlobalSpace.PlaceInfo.SectionPointsLoaded)
		{
			showPleaseWaitMessage();
			return;
		}
		ArrayList<PathPoint> mPoints = new ArrayList<PathPoint>();
		// Each Punto becomes a PathPoint with its name, id and x, y, z.
		for (Punto bPunto : GlobalSpace.PlaceInfo.SectionPoints)
		{
			mPoints.add(new PathPoint(bPunto.getNombre(), bPunto.getPointId(), bPunto.x, bPunto.y, bPunto.z));
		}
		View mLayout = getLayoutInflater().inflate(R.layout.dialog_go_to, null);
		ListView mLstDestinations = (ListView) mLayout.findViewById(R.id.lstDestinations);
		AlertDialog mDialogGoTo = new AlertDialog.Builder(this).setTitle(R.string.path_where_is).setView(mLayout).create();
		PathArrayAdapter mPathArrayAdapter = new PathArrayAdapter(this, R.layout.path_selector_detail, mPoints);
		mLstDestinations.setAdapter(mPathArrayAdapter);
		// The listener gets this activity together with the adapter and the dialog.
		mLstDestinations.setOnItemClickListener(new PathDestinationOnClickListener(this, mPathArrayAdapter, mDialogGoTo));
		mDialogGoTo.show();
	}
}
