/*
 * Links the two category spinners: choosing a top-level category refills the sub-category spinner
 * with that category's SubCategories. It also passes the chosen category's Id and the where-is
 * dialog to a fresh SubCategorySpinnerOnItemSelectedListener, which handles the second choice.
 */
package com.sm.category;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.sm.crux.R;

public class CategorySpinnerOnItemSelectedListener implements
AdapterView.OnItemSelectedListener {

	Context iContext;
	View iLayout;
	AlertDialog iDialogWhereIs;
	
	public CategorySpinnerOnItemSelectedListener(Context pContext, View pLayout, AlertDialog pDialogWhereIs) {
		iContext = pContext;
		iLayout = pLayout;
		iDialogWhereIs = pDialogWhereIs;
	}

	@Override
	public void onItemSelected(AdapterView<?> pParent, View pView,
			int pPosition, long pId) {

		Category mCategorySelected = (Category) pParent.getItemAtPosition(pPosition);

		Spinner mSubCategorySpinner = (Spinner) iLayout.findViewById(R.id.spnSubCategory);
		mSubCategorySpinner.setAdapter(new CategoryArrayAdapter(iContext, R.layout.category_spinner_detail, mCategorySelected.SubCategories));
		// A new listener replaces the previous one on each selection, so it always carries the Id
		// of the category chosen last.
		mSubCategorySpinner.setOnItemSelectedListener(
				new SubCategorySpinnerOnItemSelectedListener(iContext, iLayout, mCategorySelected.Id, iDialogWhereIs));
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


}
