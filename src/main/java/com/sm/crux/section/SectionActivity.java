/*
 * Shows one section in two tabs, a tier pager and a tier list, and drives the loading of its data.
 * onCreate starts SectionAsyncLoadTiers with this activity as listener. Tiers arrive one by one
 * through onProgressUpdate into the list adapter. onTiersLoaded then shows an error dialog or
 * builds the pager adapter and starts LoadPointsTask, which reads iNewVersion through
 * newVersion(). When loading succeeds, tier 0 opens for a result, and returning from it finishes
 * this activity. Enabled networks are added in onStart and removed in onStop, except when a tier
 * was opened from the list.
 */
package com.sm.crux.section;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.HandlerThread;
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
import com.sm.crux.settings.SettingsManager;
import com.sm.crux.tier.TierActivity;
import com.sm.crux.ui.ListAdapter;
import com.sm.crux.ui.ViewPagerAdapter;
import com.sm.crux.util.ServerConection;
import com.sm.ui.Dashboard;

import java.util.ArrayList;

/*
 *	This Activity handle the informative views management
 *	about a Section (TIER list, Map and Pager)
 */
public class SectionActivity extends Activity implements SectionAsyncLoadTiers.OnLoadTiersListener, LoadPointsTask.OnLoadPointsListener
{
	/**---------------------------------- ATTRIBUTES ---------------------------------**/
	private final String TAG = "SectionActivity";
	private TabHost iTabHost;
	private ListView iTierList;
	private ViewPager iViewPager;
	private ListAdapter iTierAdapter = null;
	private ArrayList<Tier> iTiersList;
	private ViewPagerAdapter iCruxPagerAdapter = null;
	private RelativeLayout iMainLayout;
	private ImageView iBackground;
	HandlerThread iUpdaterThread;
	Thread iReceiverThread;
	HandlerThread iSDInstatiatorThread;
	/**
	 * Set by onNewVersion; LoadPointsTask reads it through newVersion() to decide whether to
	 * download the section files again.
	 */
	public boolean iNewVersion = false;
	/**
	 * Set to true on every create and stop; set to false only just before a tier is opened from
	 * the list, so that one stop keeps the networks enabled.
	 */
	private boolean iDesconectionFlag;
	public int iOrientation;
	private SectionAsyncLoadTiers iLoadTierTask = null;
	private LoadPointsTask iLoadPointsTask = null;
	
	//codigo para solicitar o no la informacion de los TIERs de una section
		protected static final int REQUEST_CODE_TIER = 1;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section);
		iDesconectionFlag = true;
		iOrientation = getScreenOrientation();		
		
		iTabHost = (TabHost)findViewById(android.R.id.tabhost);
		iTabHost.setup();
		
		iTierList = (ListView) findViewById(R.id.list);
		iViewPager = (ViewPager) findViewById(R.id.pageview);
		iMainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		iBackground = (ImageView) findViewById(R.id.background);
		
		// The pager adapter is still null here, so the pager stays empty until createPagerAdapter
		// runs after the tiers have loaded.
		iViewPager.setAdapter(iCruxPagerAdapter);
		
		// The same list object is passed to the list adapter now and to the pager adapter later.
		iTiersList = new ArrayList<Tier>();
		loadTierList(iTiersList);
		
		new Dashboard(this,SearchActivity.class,AboutActivity.class);
		
		iLoadTierTask = new SectionAsyncLoadTiers()
		{
			@Override
			protected void onPostExecute(ArrayList<Tier> pTiers)
			{
				// The base task's own completion work runs first, before the override below acts
				// on it.
				super.onPostExecute(pTiers);
				
				// When tier loading succeeds, tier 0 opens at once for a result, and returning
				// from it finishes this activity; a failed load leaves its error dialog.
				if (!GlobalSpace.PlaceInfo.TiersLoaded)
					return;
				GlobalSpace.PlaceInfo.TierId = 0;
				
				Intent mIntent = new Intent(SectionActivity.this, TierActivity.class);
				startActivityForResult(mIntent, REQUEST_CODE_TIER);
			}
		};
		// The activity itself is passed as the listener that receives tier progress, the load
		// status and new-version notices.
		iLoadTierTask.execute(this);
		
		iTabHost.addTab(iTabHost.newTabSpec(getString(R.string.section_pager_tab_tag))
			.setIndicator(getString(R.string.section_pager_tab_tag))
			.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String pTabId) {
					return iMainLayout;
				}
			})
		);

		iTabHost.addTab(iTabHost.newTabSpec(getString(R.string.list_tab_tag))
			.setIndicator(getString(R.string.list_tab_tag))
			.setContent(new TabHost.TabContentFactory() {
				public View createTabContent(String pTabId) {
					return iTierList;
				}
			})
		);
		

		iTierList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tier mTier = (Tier) iTierList.getAdapter().getItem(position);
				GlobalSpace.PlaceInfo.TierId = mTier.id;
				// This keeps onStop from removing the enabled networks while the tier screen is
				// shown; onStop then sets the flag back to true.
				iDesconectionFlag = false;
				
				Intent mIntent = new Intent(SectionActivity.this, TierActivity.class);
				startActivity(mIntent);
			}
		});
		iTabHost.setCurrentTab(1);
		// The tab restored here is the index that onStop saved.
		iTabHost.setCurrentTab(SettingsManager.getIntPreference(this, "section_tab_index"));
	}
	
	public void onTabChanged(String tabName)
	{
		if(tabName.equals(getString(R.string.map_tab_tag)))
		{
		}
		else if(tabName.equals(getString(R.string.list_tab_tag)))
		{
		}
	}
	
	public void loadTierList(ArrayList<Tier> pTiersList)
	{
		iTierAdapter = new ListAdapter(this, android.R.layout.simple_list_item_1, pTiersList);
		iTierList.setAdapter(iTierAdapter);
	}

	
	public void loadBackgroundTask(boolean pNewVersion, String pBackgroundUrl)
	{
		SectionAsyncLoadBackground mLoadBackgroundTask = new SectionAsyncLoadBackground(pNewVersion, pBackgroundUrl);
		mLoadBackgroundTask.execute(this);
	}
	
	public void addTierToList(Tier pTier)
	{
		iTierAdapter.add(pTier);
		iTierAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Called only when tier loading succeeds, so points begin loading only after the tiers are in
	 * place.
	 */
	protected void createPagerAdapter()
	{
		SectionViewPagerOnClickListener mSectionViewPagerOnClickListener = new SectionViewPagerOnClickListener(this);
		iCruxPagerAdapter = new ViewPagerAdapter(this, iTiersList, iOrientation, mSectionViewPagerOnClickListener);
		iCruxPagerAdapter.setXmlConsumer(iLoadTierTask);
		iViewPager.setAdapter(iCruxPagerAdapter);
		
		iLoadPointsTask = new LoadPointsTask();
		iLoadPointsTask.execute(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	public void loadBackground(Bitmap pImage)
	{
		iBackground.setImageBitmap(pImage);
		iBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
	
	@Override
	protected AlertDialog onCreateDialog(int pErrorCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setPositiveButton(R.string.close,
	    new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
		        finish();
			}
	    });
	    builder.setMessage(ErrorMessage.getErrorString(this,pErrorCode));
		return builder.create();		
	}
	
	public void notifyNewVersion()
	{
		iNewVersion = true;
	}
	
	public int getScreenOrientation()
	{
		int orientation;
		Display mDisplay = getWindowManager().getDefaultDisplay();
		// The display size picks the value: a 720×1280 display gives portrait, 1280×720 gives
		// landscape, and equal sides give square.
		if(mDisplay.getWidth()==mDisplay.getHeight()) // Verify Squared Bounds
		{
		     orientation = Configuration.ORIENTATION_SQUARE;
		} 
		else 
		{ 
			if(mDisplay.getWidth() < mDisplay.getHeight()) // Verify Vertical Bounds
			{
				orientation = Configuration.ORIENTATION_PORTRAIT;
		    }
			else
			{
				orientation = Configuration.ORIENTATION_LANDSCAPE;
		    }
		}
		return orientation;
	} 
	
	@Override
	protected void onStart()
	{
		super.onStart();
		GlobalSpace.PlaceInfo.addEnabledNetworks();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The current tab index is saved so the next onCreate can reopen the same tab.
		int mTabIndex = iTabHost.getCurrentTab();
		SettingsManager.setPreference(this, "section_tab_index", mTabIndex);
		
		if(iDesconectionFlag)
			GlobalSpace.PlaceInfo.removeEnabledNetworks();
		iDesconectionFlag = true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(iCruxPagerAdapter != null)
		{
			iCruxPagerAdapter.terminate();
		}
		if(iLoadTierTask != null)
			iLoadTierTask.cancel(true);
		if(iLoadPointsTask != null)
			iLoadPointsTask.cancel(true);
		// The shared loaded flags are cleared so the next section starts in the unloaded state.
		GlobalSpace.PlaceInfo.TiersLoaded = false;
		GlobalSpace.PlaceInfo.SectionPointsLoaded = false;
		
		if(iUpdaterThread != null)
			iUpdaterThread.quit();
	}

	public int getCurrentTierId() {
		int mPosition = iViewPager.getCurrentItem();
		// It throws if the pager is ahead of the list.
		Tier mTier = iTiersList.get(mPosition);
		return mTier.id;
	}

	public int getOrientation() {
		return this.iOrientation;
	}

	public void onProgressUpdate(Tier tier) {
		this.addTierToList(tier);		
	}

	public void onTiersLoaded(int status) {
		// A non-OK status is used directly as the dialog id, which onCreateDialog turns into an
		// error message.
		if (status != ServerConection.OK)
			this.showDialog(status);
		else
			this.createPagerAdapter();
	}

	public void onNewVersion() 
	{
		this.notifyNewVersion();
	}

	public void onLoadBackgroundTask(boolean newVersion, String backgroundUrl) 
	{
		final boolean lNewVersion = newVersion;
		final String lBackgroundUrl = backgroundUrl;
		// The work is posted to the UI thread because AsyncTask.execute is meant to be called from
		// the main thread.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				loadBackgroundTask(lNewVersion, lBackgroundUrl);
			}
		});
	}
	
	public boolean newVersion()
	{
		return iNewVersion;
	}

	public ContentResolver doGetContentResolver()
	{
		return this.getContentResolver();
	}
	
	//Al volver del TierActivity se cierra la seccion
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Any result for the tier request finishes the activity, whatever its resultCode.
		switch(requestCode){
		case REQUEST_CODE_TIER:
			finish();
			break;
		}
	}

}
