/*
 * Concrete header that opens the home, search and about screens, and hides the search or about
 * button when no class is given for it.
 */
package com.sm.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sm.crux.home.HomeActivity;
import com.sm.crux.search.SearchActivity;

public class Dashboard extends AbstractDashboard
{

  private Class<?> iAboutActivityClass;
  /**
   * Only decides whether search is visible. The click itself always opens SearchActivity.
   */
  protected Class<?> iSearchActivityClass;

  /**
   * Constructor
   * @param pActivity
   */
  public Dashboard(Activity pActivity, Class<?> pSearchActivityClass, Class<?> pAboutActivityClass)
  {
    super(pActivity);

    iAboutActivityClass = pAboutActivityClass;
    iSearchActivityClass = pSearchActivityClass;

    if (iAboutActivityClass == null)
    {
      setVisibilityAbout(View.GONE);
    }
    if (iSearchActivityClass == null)
    {
      setVisibilitySearch(View.GONE);
    }

    this.setTitle("Crux");
  }

  @Override
  protected void homeOnClick() 
  {
    Intent intent = new Intent(iActivity, HomeActivity.class);
    // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are finished
    // and it comes to the front.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    iActivity.startActivity(intent);
  }

  @Override
  protected void searchOnClick()
  {
    iActivity.startActivity(new Intent(iActivity, SearchActivity.class));
  }

  @Override
  protected void aboutOnClick()
  {
    // Reachable only with a non-null class, since the constructor hides the about button
    // otherwise.
    iActivity.startActivity(new Intent(iActivity, iAboutActivityClass));
  }
}
