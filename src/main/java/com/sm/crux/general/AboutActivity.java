package com.sm.crux.general;

import android.app.Activity;
import android.os.Bundle;

import com.sm.crux.R;
import com.sm.crux.search.SearchActivity;
import com.sm.ui.Dashboard;

/**
 * About screen opened by the dashboard's about button; its layout holds the dashboard and the
 * about text.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Both this screen and the search screen pass the same two targets, so their dashboards
		// open the same screens.
		Dashboard mDashboard = new Dashboard(this, SearchActivity.class, AboutActivity.class);
		mDashboard.setTitle(getString(R.string.title_about));
	}
}
