/*
 * Links the header's home, about and search buttons and its title to the given activity, and
 * routes each button's click to an abstract method a subclass implements. The constructor looks
 * the views up in the activity, so the activity's content view must already contain btnHome,
 * btnAbout and btnSearch. Otherwise findViewById returns null and setting the listener fails.
 * Subclasses can hide buttons through the visibility setters.
 */
package com.sm.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sm.crux.R;

public abstract class AbstractDashboard
{

  /**
   * Kept protected so subclasses can start activities from it.
   */
  protected Activity    iActivity;

  private ImageButton   iBtnHome;
  private ImageButton   iBtnAbout;
  private ImageButton   iBtnSearch;

  public AbstractDashboard(Activity pActivity)
  {
    super();
    iActivity = pActivity;

    iBtnHome = (ImageButton) iActivity.findViewById(R.id.btnHome);
    iBtnAbout = (ImageButton) iActivity.findViewById(R.id.btnAbout);
    iBtnSearch = (ImageButton) iActivity.findViewById(R.id.btnSearch);

    iBtnHome.setOnClickListener(new HomeOnClickListener(this));
    iBtnAbout.setOnClickListener(new AboutOnClickListener(this));
    iBtnSearch.setOnClickListener(new SearchOnClickListener(this));

  }

  public void setTitle(String pTitle)
  {
    // The title view is looked up on every call, so it must be present in the current layout.
    TextView mTxtTitle = (TextView) iActivity.findViewById(R.id.txtTitle);
    mTxtTitle.setText(pTitle);
  }

  /**
   * Takes a View visibility constant such as View.VISIBLE or View.GONE.
   */
  public void setVisibilityHome(int pVisibility)
  {
    iBtnHome.setVisibility(pVisibility);
  }

  protected void setVisibilityAbout(int pVisibility)
  {
    iBtnAbout.setVisibility(pVisibility);
  }

  protected void setVisibilitySearch(int pVisibility)
  {
    iBtnSearch.setVisibility(pVisibility);
  }

  protected abstract void homeOnClick();

  protected abstract void searchOnClick();

  protected abstract void aboutOnClick();

  /**
   * Each listener forwards to the dashboard it was given, which the constructor always sets to
   * this.
   */
  private class HomeOnClickListener implements View.OnClickListener
  {
    AbstractDashboard iDashboardComponent;

    public HomeOnClickListener(AbstractDashboard pDashboardComponent)
    {
      iDashboardComponent = pDashboardComponent;
    }

    @Override
    public void onClick(View v)
    {
      iDashboardComponent.homeOnClick();
    }
  }
  private class AboutOnClickListener implements View.OnClickListener
  {
    AbstractDashboard iDashboardComponent;

    public AboutOnClickListener(AbstractDashboard pDashboardComponent)
    {
      iDashboardComponent = pDashboardComponent;
    }

    @Override
    public void onClick(View v)
    {
      iDashboardComponent.aboutOnClick();
    }
  }
  private class SearchOnClickListener implements View.OnClickListener
  {
    AbstractDashboard iDashboardComponent;

    public SearchOnClickListener(AbstractDashboard pDashboardComponent)
    {
      iDashboardComponent = pDashboardComponent;
    }

    @Override
    public void onClick(View v)
    {
      iDashboardComponent.searchOnClick();
    }
  }
}
