/*
 * Holds the popup currently shown, in one instance that getInstance creates lazily and shares.
 */
package com.sm.ui;

public class OverlayPopupManager
{
  private static OverlayPopupManager iOverlayPopupManager = null;

  private OverlayPopup iCurrentPopup;

  public static OverlayPopupManager getInstance()
  {
    if (iOverlayPopupManager == null)
    {
      iOverlayPopupManager = new OverlayPopupManager();
    }
    return iOverlayPopupManager;
  }
  
  public void refresh()
  {
    // Swaps the shared instance for a new one, so later getInstance calls see no current popup.
    iOverlayPopupManager = new OverlayPopupManager();
  }

  public void setCurrentPopup(OverlayPopup pPopup)
  {
    iCurrentPopup = pPopup;
  }

  public OverlayPopup getCurrentPopup()
  {
    return iCurrentPopup;
  }

}
