/*
 * Robolectric test of the dashboard buttons: Home opens About, About opens Search, and Search's
 * Home button goes back to Home with FLAG_ACTIVITY_CLEAR_TOP set. Each screen opened is built by
 * hand from its recorded intent and checked for its title and its intro text.
 */
package com.sm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sm.crux.R;
import com.sm.crux.general.AboutActivity;
import com.sm.crux.home.HomeActivity;
import com.sm.crux.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/** Clicks a dashboard button and opens the screen it starts. */
	private static <T extends Activity> T click(Activity pFrom, int pButton, Class<T> pScreen) {
		// The click only records the launch; the recorded intent is read on the next line.
		pFrom.findViewById(pButton).performClick();
		Intent mIntent = shadowOf(pFrom).getNextStartedActivity();
		assertEquals(pScreen.getName(), mIntent.getComponent().getClassName());
		return Robolectric.buildActivity(pScreen, mIntent).setup().get();
	}

	/** Checks the title and that the layout below the dashboard shows the intro. */
	private static void assertScreen(Activity pScreen, int pTitle, int pIntro) {
		assertEquals(pScreen.getString(pTitle), ((TextView) pScreen.findViewById(R.id.txtTitle)).getText().toString());
		// The first child of the content view is the root of the screen's layout, and its last
		// child is expected to be the intro text.
		ViewGroup mLayout = (ViewGroup) ((ViewGroup) pScreen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(pScreen.getString(pIntro), ((TextView) mLayout.getChildAt(mLayout.getChildCount() - 1)).getText().toString());
	}

	@Test
	public void aboutAndSearchButtonsOpenTheirScreensAndHomeReturnsHome() {
		HomeActivity mHome = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AboutActivity mAbout = click(mHome, R.id.btnAbout, AboutActivity.class);
		assertScreen(mAbout, R.string.title_about, R.string.about_intro);
		SearchActivity mSearch = click(mAbout, R.id.btnSearch, SearchActivity.class);
		assertScreen(mSearch, R.string.title_search, R.string.search_intro);

		mSearch.findViewById(R.id.btnHome).performClick();
		Intent mIntent = shadowOf(mSearch).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), mIntent.getComponent().getClassName());
		// Masking the flags checks only CLEAR_TOP, so other flags on the intent do not fail the
		// test.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, mIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
