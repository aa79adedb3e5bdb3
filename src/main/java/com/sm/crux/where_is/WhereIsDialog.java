/*
 * Builds a dialog with one tab per category set from the shared place info, plus a text filter
 * that lists matching pins of the static pin group. All state lives in static fields, so
 * GetWhereIsDialog must run before ShowResults, which reads the layout, activity and dialog it
 * stored; each new call replaces them. Changing tab rebinds the category spinner to that set's
 * categories. Each edit to the filter rebuilds the destination list, and tapping a pin hands off
 * to WhereIsPinOnClickListener.
 */
package com.sm.crux.where_is;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.sm.category.CategoryArrayAdapter;
import com.sm.category.CategorySet;
import com.sm.category.CategorySpinnerOnItemSelectedListener;
import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.pin.PinArrayAdapter;
import com.sm.crux.pin.PinGroup;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.tier.TierActivity;

import java.util.ArrayList;
import java.util.List;

public class WhereIsDialog
{
	static AlertDialog iWhereIsDialog;
	static View iLayout;
	/**
	 * Set from outside this class; while it is null, ShowResults shows an empty list.
	 */
	public static PinGroup iPinGroup;
	static TierActivity iTierActivity;
	
	public static AlertDialog GetWhereIsDialog(TierActivity pTierActivity)
	{
		iTierActivity = pTierActivity;
		
		LayoutInflater mLayoutInflater = (LayoutInflater) iTierActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		iLayout = mLayoutInflater.inflate(R.layout.dialog_where_is, (ViewGroup) iTierActivity.findViewById(R.id.layout_root));
		final TabHost mTabHost = (TabHost)iLayout.findViewById(R.id.where_is_tabhost);
		// setup must come before addTab because this TabHost is not hosted by a TabActivity.
		mTabHost.setup();
		
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(iTierActivity);
		mBuilder.setView(iLayout);
		// The dialog is created before the listeners are attached, so iWhereIsDialog is already
		// set when a tab change hands it to the spinner listener.
		iWhereIsDialog = mBuilder.create();
		
		// Tab ids are category set ids as strings (see newTabSpec below), so parseInt on pTabId
		// holds for tabs made here.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			
			@Override
			public void onTabChanged(String pTabId)
			{
				// The loop does not stop at the first match, so if two sets share an id, the
				// spinner keeps the later set's categories.
				for (CategorySet bCategorySet:GlobalSpace.PlaceInfo.CategorySets)
				{
					if(bCategorySet.Id == Integer.parseInt(pTabId))
					{
						// The spinner is looked up again and gets a new adapter and listener on
						// every tab change, replacing the previous ones.
						Spinner bCategorySpinner = (Spinner)iLayout.findViewById(R.id.spnCategory);
						CategoryArrayAdapter mCategoryAdapter = new CategoryArrayAdapter(iTierActivity.getApplicationContext(), R.layout.category_spinner_detail, bCategorySet.Categories);
		    			bCategorySpinner.setAdapter(mCategoryAdapter);
		    	    	
		    			bCategorySpinner.setOnItemSelectedListener(new CategorySpinnerOnItemSelectedListener(iTierActivity.getApplicationContext(), iLayout, iWhereIsDialog));
					}
				}
			}
		});
		
		// Every tab's factory returns this same tab1 layout, so tabs differ only in the spinner
		// contents that onTabChanged sets.
		LinearLayout mTabLayout = (LinearLayout) iLayout.findViewById(R.id.tab1);
		for(CategorySet bCategorySet:GlobalSpace.PlaceInfo.CategorySets)
		{
			// The tag is the id in decimal, for example id 7 gives "7", which onTabChanged parses
			// back.
			TabHost.TabSpec mTabSpec = mTabHost.newTabSpec(""+bCategorySet.Id);
			mTabSpec.setIndicator(bCategorySet.Name);
			TabHost.TabContentFactory bTCF = new TabHost.TabContentFactory(){
				@Override
				public View createTabContent(String pTabId)
				{
					return mTabLayout;
				}};
			mTabSpec.setContent(bTCF);
			mTabHost.addTab(mTabSpec);
		}
		
		
		TextView mTxtFilter = (TextView)iLayout.findViewById(R.id.whereis_filter); 
		mTxtFilter.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence pText, int pStart, int pCount, int pAfter)
			{
				
			}

			@Override
			public void onTextChanged(CharSequence pText, int pStart, int pBefore, int pCount)
			{
				
			}

			@Override
			public void afterTextChanged(Editable pText){
				// The list is rebuilt after every single edit, not only when the user confirms.
				WhereIsDialog.ShowResults();
			}});
		return iWhereIsDialog;
	}
	
	public static void ShowResults()
	{
		final TextView mTxtFilter = (TextView)iLayout.findViewById(R.id.whereis_filter); 
		// Empty text splits to one empty word, which every description contains, so all pins show.
		// Text made only of spaces splits to an empty array, which the length check below handles.
		String[] mFilterWords = mTxtFilter.getText().toString().split(" ");
		List mDestinationPins = new ArrayList();
		ListView mLstDestinations = (ListView)iLayout.findViewById(R.id.lstDestinations);
		
		if (iPinGroup != null) 
		{
			for (SinglePin bPin : iPinGroup.iPins)
			{
				// A pin passes when its description contains any one word, ignoring case: "bar
				// cafe" keeps a pin described "Main Bar".
				boolean mFilterPassed = false;
				for (String bFilterWord : mFilterWords)
					if (bPin.iPinDes.toLowerCase().contains(bFilterWord.toLowerCase()))
					{
						mFilterPassed = true;
						break;
					}
				
				// This runs after the word loop and only matters for the empty array, that is,
				// filter text made only of spaces.
				if (mFilterWords.length == 0)
					mFilterPassed = true;
				
				if (mFilterPassed)
					mDestinationPins.add(bPin);
			}
		
			
		}
		
		// Each call builds a fresh adapter over the filtered pins instead of filtering the old
		// one.
		PinArrayAdapter mPinArrayAdapter = new PinArrayAdapter(iTierActivity.getApplicationContext(), R.layout.path_selector_detail, mDestinationPins);
		mLstDestinations.setAdapter(mPinArrayAdapter);

		

		// The click listener gets the global tier activity, not the stored iTierActivity, along
		// with this adapter and the dialog it must close.
		mLstDestinations.setOnItemClickListener(new WhereIsPinOnClickListener(GlobalSpace.TierActivityGlobal, mPinArrayAdapter, iWhereIsDialog));
		mLstDestinations.setCacheColorHint(Color.WHITE);
	}
}
