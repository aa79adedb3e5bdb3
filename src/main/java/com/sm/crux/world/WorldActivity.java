/*
 * Shows locations both as map markers and as a list, in two tabs filled while a
 * WorldActivityAsyncTask loads them. A first creation starts the task and a progress dialog. On a
 * configuration change, the task, overlay, location list and dialog state travel in a
 * SaveDataBundle from onRetainNonConfigurationInstance back into onCreate. The task feeds each
 * location through addLocationToList and addOverlay, calls dismissProgressDialog, and shows error
 * dialogs by status code. Tapping a marker or a row sets the shared location id and opens the
 * location screen; the current tab is saved on stop and restored on start.
 */
package com.sm.crux.world;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.error.ErrorMessage;
import com.sm.crux.general.AboutActivity;
import com.sm.crux.location.Location;
import com.sm.crux.location.LocationActivity;
import com.sm.crux.search.SearchActivity;
import com.sm.crux.settings.Settings;
import com.sm.crux.settings.SettingsManager;
import com.sm.crux.splash.SplashActivity;
import com.sm.crux.ui.ListAdapter;
import com.sm.crux.util.FileManager;
import com.sm.crux.util.ServerConection;
import com.sm.ui.Dashboard;

import java.util.ArrayList;

public class WorldActivity extends MapActivity implements TabHost.OnTabChangeListener
{
    private TabHost iTabHost; 
    private ListView iLocationList;
    private MapView iMapView;
    private ProgressDialog iProgressDialog = null;
    /**
     * Starts true and becomes false only in dismissProgressDialog; onStart and restoreState read
     * it to decide whether to show the progress dialog again.
     */
    private boolean iProgressDialogShowing = true;
    private ItemizedOverlay iCruxItemizedOverlay = null;
    private ArrayList<Location> iLocationsList = null;
    private ListAdapter iLocationAdapter = null;
    private WorldActivityAsyncTask iAsyncTask = null;
    
    /**
     * Carries the live objects across a configuration change; onRetainNonConfigurationInstance
     * fills it and restoreState copies it back.
     */
    class SaveDataBundle
    {
    	public WorldActivityAsyncTask runningAsyncTask;
    	public ItemizedOverlay cruxOverlay;
    	public ArrayList<Location> savedLocations;
    	public ProgressDialog progressDialog;
    	public boolean progressDialogShowing;
    }
    
/*********************************************************************************************************************************************
 * Initial Setup                                                                                                                          
 ********************************************************************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.world);
        
	    new Dashboard(this,SearchActivity.class,AboutActivity.class);
    	    	
        // TODO: colocar en algun Init y no en cada create
    	PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
     
    	iTabHost = (TabHost)findViewById(android.R.id.tabhost);
    	// setup is required before addTab because this is a MapActivity, not a TabActivity.
    	iTabHost.setup();
    	iTabHost.setOnTabChangedListener(this);
    	iLocationList = (ListView)findViewById(R.id.list);
    	iMapView = (MapView)findViewById(R.id.mapview);
    	iMapView.setBuiltInZoomControls(true);
    	// The list starts empty and the adapter is built over it; locations arrive later through
    	// addLocationToList.
    	iLocationsList = new ArrayList<Location>();
    	loadLocationList(iLocationsList);
    	setTitleFromActivityLabel (R.id.title_text);
    	
	    Drawable mDrawable = this.getResources().getDrawable(R.drawable.pin);
	    
    	// Non-null only when this instance replaces one destroyed by a configuration change; it is
    	// whatever onRetainNonConfigurationInstance returned.
    	SaveDataBundle savedData = (SaveDataBundle)getLastNonConfigurationInstance();
    	
    	if (savedData == null) {
    		iCruxItemizedOverlay = new ItemizedOverlay(mDrawable,this);
            iAsyncTask = new WorldActivityAsyncTask();
        	iAsyncTask.execute(this);
        	// The task's dismiss is posted to the UI thread, which is busy running onCreate, so
        	// this dialog is assigned before the dismiss can run.
        	iProgressDialog = ProgressDialog.show(this,"",getString(R.string.loading_locations),true);
    	}
    	else {
    		restoreState(savedData);
    		// The views are new after recreation, so the adapter is rebuilt over the retained list
    		// to show locations loaded before the change.
    		loadLocationList(iLocationsList);
        	// Points the task's later callbacks at this instance instead of the destroyed one.
        	iAsyncTask.changeActivity(this);
    	}

    	// Whether new or retained, the overlay is attached to this instance's fresh MapView.
    	iMapView.getOverlays().add(iCruxItemizedOverlay);
    		 
	    // The map tab is added first (index 0) and the list tab second (index 1), the indices used
	    // by setCurrentTab and the saved preference.
	    iTabHost.addTab(
	    		iTabHost.newTabSpec(this.getString(R.string.map_tab_tag))
	    		.setIndicator(this.getString(R.string.map_tab_tag))
	    		.setContent(
	    				new TabHost.TabContentFactory() 
	    				{
	    					@Override
	    					public View createTabContent(String pTabId)
	    					{
	    						return iMapView;
	    					}

	    				}
	    		)
	    );
	    iTabHost.addTab(
	    		iTabHost.newTabSpec(this.getString(R.string.list_tab_tag))
	    		.setIndicator(this.getString(R.string.list_tab_tag))
	    		.setContent(
	    				new TabHost.TabContentFactory() 
	    				{
	    					@Override
	    					public View createTabContent(String pTabId)
	    					{
	    						return iLocationList;
	    					}

	    				}
	    		)
	    );
	    
	    
		iLocationList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	    {
	    	@Override 
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    	{
	        	// Reads the row through the adapter, so the position matches the order in which
	        	// the task added locations.
	        	Location mLoc = (Location)iLocationList.getAdapter().getItem(position);
	        	GlobalSpace.PlaceInfo.LocationId = mLoc.id;
	        	
	        	startActivity(new Intent(WorldActivity.this, LocationActivity.class));
	        }
	    });
	    
    }
    
    
    @Override
    protected void onPostCreate (Bundle savedInstanceState)
    {
    	super.onPostCreate(savedInstanceState);

    	// Runs after onStart, so on a fresh creation this selects the list tab over the saved
    	// index; only a restart without recreation keeps the saved tab.
    	iTabHost.setCurrentTab(1);
    }
    
    public void dismissProgressDialog()
	{
		if (iProgressDialog != null)
			iProgressDialog.dismiss();
		
		// Cleared even when there is no dialog, so later onStart and recreation calls do not show
		// it again.
		iProgressDialogShowing = false;
	}    

    protected boolean isRouteDisplayed()
    {
    	return false;
    }
    
    public void onTabChanged(String tabName)
    {

        	// Tabs are matched by their string-resource tags; both branches are currently empty.
        	if(tabName.equals(this.getString(R.string.map_tab_tag)))
        	{
        		// Display map, currently done automatically.
        	}
        	else if(tabName.equals(this.getString(R.string.list_tab_tag)))
        	{    	
        		// Display list.
        	}
    }    
    
    
    public void loadLocationList(ArrayList<Location> pLocationsList )
    {
    	// Notice that the selected locations are already loaded to the arraylist. 
    	iLocationAdapter = new ListAdapter(this, android.R.layout.simple_list_item_1, pLocationsList);
    	iLocationList.setAdapter(iLocationAdapter);
    }
    
    
    /*
     * Maintaining current tab
     */
    @Override
    protected void onStop()
    {
      super.onStop();
      
      // Called on every stop, including after loading finished, when the dialog is already
      // dismissed.
      iProgressDialog.dismiss();
      
      int mTabIndex = iTabHost.getCurrentTab();
      
      // The current tab index is stored as the "main_tab_index" preference, which onStart reads
      // back.
      SettingsManager.setPreference(this, "main_tab_index", mTabIndex);
    }
    
    @Override
    protected void onStart()
    {
      super.onStart();
      // onStop dismissed the progress; it comes back while the locations still load.
      if (iProgressDialogShowing)
        iProgressDialog.show();
      
      iTabHost.setCurrentTab((SettingsManager.getIntPreference(this, "main_tab_index")));
    }
   


/*********************************************************************************************************
Async Task
**********************************************************************************************************/

public void invalidateView()
{
	iMapView.invalidate();
}

public void addLocationToList(Location pLocation)
{
	// Adding through the adapter updates the list it wraps; notifyDataSetChanged redraws the rows.
	iLocationAdapter.add(pLocation);
	iLocationAdapter.notifyDataSetChanged();	
}

/**
 * Add an overlay capable of opening new intents for each Pin that is touched
 */
public void addOverlay(OverlayItem pOverlayItem)
{
    // Runs from the task's onProgressUpdate on the UI thread. Each added item makes the overlay
    // populate again, and the map is redrawn.
    iCruxItemizedOverlay.addOverlay(pOverlayItem);
    iMapView.invalidate();
}


/*********************************************************************************************************
 * Saving and recovering Activity state
 **********************************************************************************************************/

  @Override
  public Object onRetainNonConfigurationInstance() 
  {
     // Returns live references, not copies, so the new instance shares the task, overlay and list
     // with the old one.
     SaveDataBundle savedData = new SaveDataBundle();

     savedData.savedLocations = iLocationsList;
     savedData.runningAsyncTask = iAsyncTask;   
     savedData.cruxOverlay = iCruxItemizedOverlay;
     savedData.progressDialog = iProgressDialog;
     savedData.progressDialogShowing = iProgressDialogShowing;
     
     return(savedData);
  }
     
  private void restoreState(SaveDataBundle pSavedData)
  {
	  this.iLocationsList = pSavedData.savedLocations;
	  this.iAsyncTask = pSavedData.runningAsyncTask;
	  this.iCruxItemizedOverlay = pSavedData.cruxOverlay;
	  this.iProgressDialog = pSavedData.progressDialog;
	  this.iProgressDialogShowing = pSavedData.progressDialogShowing;
	  // The retained dialog belonged to the old window, so a new one is shown on this window, only
	  // if loading had not finished.
	  if (iProgressDialogShowing)
		  iProgressDialog = ProgressDialog.show(this,"",getString(R.string.loading_locations),true);
  }
  
  
  
  @Override
  protected AlertDialog onCreateDialog(int pErrorCode)
  {
      // The dialog id is the error code the task passes to showDialog. The message and buttons
      // depend on that code and on whether a cache exists.
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      
      builder.setCancelable(false)
           .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // Close ends this screen, because without locations it has nothing to show.
                    WorldActivity.this.finish();
               }
           });
      
      // Add more buttons if available
      if (FileManager.checkValidCruxXML("locations.xml"))
      {
      
	      // Offered only when a valid cached locations.xml exists. It switches the connection to
	      // cache mode and starts this activity again with the same intent before finishing.
	      builder.setNegativeButton(R.string.use_cache, new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	               ServerConection.useCache();
	               Intent intent = getIntent();
	               startActivity(intent);
	               dialog.dismiss();
	               
	               WorldActivity.this.finish();
	          }
	      });
      }
      
      // The message text comes from the error code through ErrorMessage.
      builder.setMessage(ErrorMessage.getErrorString(this, pErrorCode)); 
            return builder.create();
  }
  
  
/*********************************************************************************************************
 * Button Listeners                                                                                                                           
 **********************************************************************************************************/

  public void onClickFeature(View v)
  {
	  v.getId();
  }
  
  
/*********************************************************************************************************
 * Auxiliar Functions                                                                                                                           
 **********************************************************************************************************/ 
  
  public void setTitleFromActivityLabel (int textViewId){
	    TextView tv = (TextView) findViewById(textViewId);
	    if (tv != null) tv.setText("pepito");
  }
  
  public void toast(String msg)
  {
	  // Uses the application context, so the toast does not hold a reference to this activity.
	  Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
  }
  
  
@Override
protected void onActivityResult (int pRequestCode, int pResCode, Intent data)
{
	
	// Settings.EXIT sends the user back to the splash screen; this activity finishes before
	// starting it.
	if (pResCode == Settings.EXIT) {
		// Vuelve al splashscreen
		Intent intent = new Intent(this,SplashActivity.class);
		finish();
		startActivity(intent);
	}
}


}
