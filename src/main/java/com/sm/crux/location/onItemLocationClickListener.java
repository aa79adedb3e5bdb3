/*
 * Handles a tap on a section row: it takes the Section at that position from the list's adapter,
 * stores its id and networks in GlobalSpace.PlaceInfo, then starts SectionActivity. The intent
 * carries no extras, so the selection passes only through GlobalSpace.
 */
package com.sm.crux.location;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sm.crux.GlobalSpace;
import com.sm.crux.section.SectionActivity;

public class onItemLocationClickListener implements AdapterView.OnItemClickListener {
	ListView iSectionList;
	LocationActivity iAct;
	
	
	public onItemLocationClickListener(ListView pSectionList, LocationActivity pAct) {
		this.iSectionList=pSectionList;
		this.iAct=pAct;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The cast requires the adapter to hold Section items; anything else throws
		// ClassCastException.
		Section mSection = (Section) iSectionList.getAdapter().getItem(position);
		
		GlobalSpace.PlaceInfo.SectionId = mSection.id;
		GlobalSpace.PlaceInfo.EnabledNetworks = mSection.EnabledNetworks;
		
		Intent mIntent = new Intent(iAct, SectionActivity.class);
		
		iAct.startActivity(mIntent);
		
	}

}
