package com.sm.crux.search;

import android.app.Activity;
import android.os.Bundle;

import com.sm.crux.R;
import com.sm.crux.general.AboutActivity;
import com.sm.ui.Dashboard;

/**
 * Search screen opened by the dashboard's search button; its layout holds the dashboard and the
 * search text.
 */
public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// Same two targets as the about screen, so the dashboard behaves alike on both screens.
		Dashboard mDashboard = new Dashboard(this, SearchActivity.class, AboutActivity.class);
		mDashboard.setTitle(getString(R.string.title_search));
	}
}
