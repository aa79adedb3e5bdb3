/*
 * Screen for one location, with one tab built from the main layout and background image and one
 * tab with the section list. onCreate starts LocationAsyncLoadSections, whose completion jumps
 * straight to a lone section or hides the wait screen. Picking a section from list or pager stores
 * its id and enabled networks in GlobalSpace.PlaceInfo and runs SectionAsyncLoadTiers with this
 * activity as listener. An OK tier status chains LoadPointsTask, a successful load opens
 * TierActivity, and its return finishes this screen; a failed status shows a dialog that closes
 * it. The chosen tab is saved on stop and restored on create.
 */
package com.sm.crux.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.error.ErrorMessage;
import com.sm.crux.general.AboutActivity;
import com.sm.crux.search.SearchActivity;
import com.sm.crux.section.LoadPointsTask;
import com.sm.crux.section.SectionAsyncLoadTiers;
import com.sm.crux.section.Tier;
import com.sm.crux.settings.SettingsManager;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.ui.ListAdapter;
import com.sm.crux.ui.ViewPagerAdapter;
import com.sm.crux.util.ServerConection;
import com.sm.ui.AbstractDashboard;
import com.sm.ui.Dashboard;

import java.util.ArrayList;

public class LocationActivity extends Activity implements SectionAsyncLoadTiers.OnLoadTiersListener, LoadPointsTask.OnLoadPointsListener{

	private final String TAG = "LocationActivity";	
	
	private TabHost iTabHost; //pager and list as selectable tabs
	private ListView iSectionList; //to show the list of sections
	private ViewPager iViewPager; //to show each section view in a swap mode
	private RelativeLayout iMainLayout; //for the Image View section
	private ImageView iBackground; //the background section image
	/**
	 * Overlay shown while loads run; it covers the screen until the section load ends, and each
	 * section pick shows it again.
	 */
	private RelativeLayout waitScreen;
	
	/**
	 * Measured once in onCreate from the display size and passed to the pager adapter.
	 */
	public int iOrientation;

	/**
	 * Backs both the list adapter and the pager adapter, so a pager position indexes it directly.
	 */
	private ArrayList<Section> iSectionsList;	
	private ListAdapter iSectionAdapter = null;
	private ViewPagerAdapter iCruxPagerAdapter = null;
    private LocationAsyncLoadSections iLoadSectionTask;
    private boolean newVersion;

	/**
	 * Set by notifyNewVersion; newVersion() reports the separate newVersion field, which
	 * onNewVersion sets.
	 */
	public boolean iNewVersion = false;
	
	/**
	 * Request code for TierActivity; onActivityResult finishes this screen only for this code.
	 */
	protected static final int REQUEST_CODE_TIER = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);	
		
		waitScreen = (RelativeLayout)this.findViewById(R.id.section_wait_screen);
		// Shown before any load starts and brought to the front so it covers the tab contents.
		waitScreen.setVisibility(View.VISIBLE);
		waitScreen.bringToFront();
		
		iOrientation = getScreenOrientation();

		iTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added, because this TabHost comes from the layout
		// rather than a TabActivity.
		iTabHost.setup();
		
		iSectionList = (ListView) this.findViewById(R.id.list);
		iViewPager = (ViewPager) this.findViewById(R.id.pageview);
		iMainLayout = (RelativeLayout) this.findViewById(R.id.mainlayout);
		iBackground = (ImageView) this.findViewById(R.id.background);
		// iCruxPagerAdapter is still null here; createPagerAdapter later installs the real
		// adapter.
		iViewPager.setAdapter(iCruxPagerAdapter);

		iSectionsList = new ArrayList<Section>();
		// The list adapter is bound to the empty list before the section load starts, so sections
		// added later through addSectionToList appear in it.
		loadSectionList(iSectionsList);
		@SuppressWarnings("unused")
		AbstractDashboard mDashboardComponent = new Dashboard(this, SearchActivity.class, AboutActivity.class);
		iLoadSectionTask = new LocationAsyncLoadSections(){
			@Override
			protected void onPostExecute(ArrayList<Section> pSections) {
				super.onPostExecute(pSections);
				// With exactly one section the list is skipped and its tiers load at once, keeping
				// the wait screen up; with none or several the user chooses.
				if (iSectionsList.size()==1) {
					showTierScreen(iSectionsList.get(0));
				}
				else
					waitScreen.setVisibility(View.INVISIBLE);
			}
		};
		iLoadSectionTask.execute(this);
		
		//Tab con el background
		iTabHost.addTab(iTabHost.newTabSpec(getString(R.string.location_pager_tab_tag)).setIndicator(
				getString(R.string.location_pager_tab_tag)).setContent(
						new TabHost.TabContentFactory() {
							public View createTabContent(String pTabId) {		
								return iMainLayout;
							}
						}));
		
		//here we bring the list of sections
		iTabHost.addTab(iTabHost.newTabSpec(getString(R.string.list_tab_tag)).setIndicator(
				getString(R.string.list_tab_tag)).setContent(
						new TabHost.TabContentFactory() {
							public View createTabContent(String pTabId) {
								return iSectionList;
							}
						}));

	    
	    iSectionList.setOnItemClickListener(
	    		new AdapterView.OnItemClickListener() {
	    			public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
	    					long pId) {
	    				waitScreen.setVisibility(View.VISIBLE);
	    				Section mSection = (Section) iSectionList.getAdapter().getItem(pPosition);
	    				showTierScreen(mSection);
	    			}
	    		});
	    
	    // The tab index saved in onStop then replaces this starting tab.
	    iTabHost.setCurrentTab(1);
	    
		iTabHost.setCurrentTab(SettingsManager.getIntPreference(this, "location_tab_index"));
	}

	public void onTabChanged(String tabName) {
		if (tabName.equals(getString(R.string.map_tab_tag))) {
		} else if (tabName.equals(getString(R.string.list_tab_tag))) {
		}
	}
	
	public void loadSectionList(ArrayList<Section> pSectionsList) {
		iSectionAdapter = new ListAdapter(this, android.R.layout.simple_list_item_1, pSectionsList);
		iSectionList.setAdapter(iSectionAdapter);
		
	}

	/**
	 * Starts the background image load; pNewVersion forces a fresh download instead of the cached
	 * file.
	 */
	public void loadBackgroundTask(boolean pNewVersion, String pBackgroundUrl) {
		LocationAsyncLoadBackground mLoadBackgroundTask = new LocationAsyncLoadBackground(pNewVersion, pBackgroundUrl);
		mLoadBackgroundTask.execute(this);
	}

	public void addSectionToList(Section section) {
		// notifyDataSetChanged makes the list redraw with the new section.
		iSectionAdapter.add(section);
		iSectionAdapter.notifyDataSetChanged();
	}
	
	protected void createPagerAdapter() {
		LocationViewPagerOnClickListener mLocationViewPagerOnClickListener = new LocationViewPagerOnClickListener(this) {

            @Override
            public void onClick(View v) {
                    waitScreen.setVisibility(View.VISIBLE);
                    // The pager's current item is used as an index into iSectionsList, so the
                    // pager must show sections in list order.
                    int mPosition = iViewPager.getCurrentItem();
                    Section mSection = iSectionsList.get(mPosition);
                    showTierScreen(mSection);
            }
		};
		iCruxPagerAdapter = new ViewPagerAdapter(this, iSectionsList, iOrientation, mLocationViewPagerOnClickListener);
        // Hands the section loader to the adapter, so this must run after onCreate has created
        // iLoadSectionTask.
        iCruxPagerAdapter.setXmlConsumer(iLoadSectionTask);
		iViewPager.setAdapter(iCruxPagerAdapter);
	}



	public void loadBackground(Bitmap pImage) {
		iBackground.setImageBitmap(pImage);
		iBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	
    @Override
    protected AlertDialog onCreateDialog(final int pErrorCode) {
    	// The dialog id is the error code passed to showDialog; the dialog cannot be cancelled,
    	// and its only button dismisses it and finishes the activity.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);    	
    	builder.setCancelable(false).setPositiveButton(R.string.close, 
    			new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    			finish();
    			}
    });
    	builder.setMessage(ErrorMessage.getErrorString(this, pErrorCode));
    	return builder.create();
    }

    
	public void notifyNewVersion() {
		iNewVersion = true;
	}

	@Override
	public int getOrientation() {
		// Reports ORIENTATION_UNDEFINED to the loaders, unlike iOrientation, which holds the
		// measured screen orientation.
		return Configuration.ORIENTATION_UNDEFINED;
	}

	public int getScreenOrientation(){
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		// Compares display width and height: 480 by 800 gives portrait, 800 by 480 landscape, and
		// equal sides square.
		if(mDisplay.getWidth()==mDisplay.getHeight()){
			orientation = Configuration.ORIENTATION_SQUARE;
		} else{ 
			if(mDisplay.getWidth() < mDisplay.getHeight()){
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}else { 
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	@Override
	protected void onStop() {
		super.onStop();
		int mTabIndex = this.iTabHost.getCurrentTab();
		// Saved so the next onCreate reopens the same tab; the wait screen is hidden so it is not
		// up when the user returns.
		SettingsManager.setPreference(this, "location_tab_index", mTabIndex);
		waitScreen.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The pager adapter exists only once createPagerAdapter has run.
		if (iCruxPagerAdapter != null)
			iCruxPagerAdapter.terminate();
	}
	
	public int getCurrentSectionId() {
		int mPosition = iViewPager.getCurrentItem();
		Section mSection = iSectionsList.get(mPosition);
		// Besides returning the id of the section under the pager, this copies its enabled
		// networks into GlobalSpace.PlaceInfo.
		GlobalSpace.PlaceInfo.EnabledNetworks = mSection.EnabledNetworks;
		return mSection.id;
	}

	@Override
	public void onLoadBackgroundTask(boolean newVersion, String backgroundUrl) {		
		
	}

	@Override
	public void onProgressUpdate(Tier tier) {
		
	}

	@Override
	public void onTiersLoaded(int status) {
		// A failed status doubles as the dialog id, so onCreateDialog turns it into the matching
		// error message; on OK the point load follows.
		if(status!=ServerConection.OK)
			showDialog(status);
		else {
			LoadPointsTask mLoadPointsTask = new LoadPointsTask();
			mLoadPointsTask.execute(this); 
		}
	}

	@Override
	public void onNewVersion() {
		newVersion= true;
	}

	@Override
	public ContentResolver doGetContentResolver() {
		return this.getContentResolver();
	}

	@Override
	public boolean newVersion() {
		return newVersion;
	}
	
	
	private void showTierScreen(Section section) {
		// The tier task starts only after these shared fields name the chosen section.
		GlobalSpace.PlaceInfo.SectionId = section.id;
		GlobalSpace.PlaceInfo.EnabledNetworks = section.EnabledNetworks;
		SectionAsyncLoadTiers mLoadTierTask = new SectionAsyncLoadTiers(){
			@Override
			protected void onPostExecute(ArrayList<Tier> pTiers) {
				super.onPostExecute(pTiers);
				// A failed load leaves its error dialog instead.
				if (!GlobalSpace.PlaceInfo.TiersLoaded)
					return;
				// TierId is reset to 0 and TierActivity opens for a result under
				// REQUEST_CODE_TIER.
				GlobalSpace.PlaceInfo.TierId = 0;
				Intent mIntent = new Intent(LocationActivity.this, TierActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_TIER);	
			}
		};
		
		mLoadTierTask.execute(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_CODE_TIER:
			// Returning from TierActivity with any result closes this screen too, with the wait
			// screen covering it until it is gone.
			waitScreen.setVisibility(View.VISIBLE);
			finish();
			break;
		}		
	}
}
