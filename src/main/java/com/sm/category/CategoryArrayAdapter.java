/*
 * Spinner adapter that shows each Category by its Name, with one layout for the closed spinner and
 * another for the drop-down list. Both view methods read the item from the list passed to the
 * constructor, so every element must be a Category or the cast fails.
 */
package com.sm.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sm.crux.R;

import java.util.List;

public class CategoryArrayAdapter extends ArrayAdapter{

	Context iContext;
	List iObjects;
	
	public CategoryArrayAdapter(Context pContext, int textViewResourceId, List objects) {
		super(pContext, textViewResourceId, objects);
		iContext = pContext;
		iObjects = objects;
	}
	
	
    /**
     * Inflates a fresh drop-down row on every call rather than reusing convertView, then sets its
     * text from the Category at position.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {

            LayoutInflater inflater=(LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row=inflater.inflate(R.layout.category_spinner_dropdown_detail, parent, false);              
            
            TextView mTxtCategoryName = (TextView) row.findViewById(R.id.txtCategoryName);      

            mTxtCategoryName.setText(((Category)iObjects.get(position)).Name);
            return row;
    }  
    
    
    /**
     * Works like getDropDownView but uses the closed-spinner layout.
     */
    @Override
	public View getView(final int position, final View convertView, final ViewGroup parent) 
	{
        LayoutInflater inflater=(LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row=inflater.inflate(R.layout.category_spinner_detail, parent, false);              
        
        TextView mTxtCategoryName = (TextView) row.findViewById(R.id.txtCategoryName);      

        mTxtCategoryName.setText(((Category)iObjects.get(position)).Name);
        return row;
	}	    
}
