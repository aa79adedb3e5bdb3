/*
 * Handles a sub-category choice by finding the PinGroup in GlobalSpace.PlaceInfo.PinGroupList
 * whose id equals the chosen Category's PinGroupId. It stores that group in the static
 * WhereIsDialog.iPinGroup and then calls WhereIsDialog.ShowResults. The group therefore reaches
 * the dialog through shared static state, not as an argument.
 */
package com.sm.category;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.R;
import com.sm.crux.pin.PinGroup;
import com.sm.crux.pin.SinglePin;
import com.sm.crux.where_is.WhereIsDialog;

import java.util.ArrayList;

public class SubCategorySpinnerOnItemSelectedListener implements
AdapterView.OnItemSelectedListener {

	Context iContext;
	View iLayout;
	int iCategoryId;
	AlertDialog iDialogWhereIs;
	
	public SubCategorySpinnerOnItemSelectedListener(Context pContext, View pLayout, int pCategoryId, AlertDialog pDialogWhereIs) {
		iContext = pContext;
		iLayout = pLayout;
		iCategoryId = pCategoryId;
		iDialogWhereIs = pDialogWhereIs;
	}

	@Override
	public void onItemSelected(AdapterView<?> pParent, View pView,
			int pPosition, long pId) {

		ListView view = (ListView) iLayout.findViewById(R.id.lstDestinations);
		
		ArrayList<SinglePin> mSearchResultsPins = new ArrayList<SinglePin>();		
		
		try
		{
			
			TextView mTxtFilter = (TextView) iLayout.findViewById(R.id.whereis_filter);
			String mFilterStr = mTxtFilter.getText().toString();
			
			
			String[] mFilterValues = mFilterStr.split(" ");
			
			int mPinGroupId = (((Category) pParent.getItemAtPosition(pPosition)).PinGroupId);

			// Linear search: the first group with a matching id wins, and mPinGroup stays null
			// when none matches.
			PinGroup mPinGroup = null;
			for(PinGroup bPinGroup : GlobalSpace.PlaceInfo.PinGroupList)
			{
				if(bPinGroup.iPinGroupId == mPinGroupId)
				{
					mPinGroup = bPinGroup;
					break;
				}					
			}

			// Set before the call so that ShowResults, which takes no arguments, runs after the
			// static group has changed.
			WhereIsDialog.iPinGroup = mPinGroup;			
			WhereIsDialog.ShowResults();
		}
		catch(Exception bEx)
		{
			bEx.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


}
