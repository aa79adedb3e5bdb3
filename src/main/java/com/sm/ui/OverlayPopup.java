package com.sm.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popups shown over the map: subclasses set the content view, call preShow and then
 * place popupWindow themselves. A tap outside the popup dismisses it.
 */
public class OverlayPopup
{
  protected View          anchor;
  protected View          root;
  protected PopupWindow   popupWindow;
  protected WindowManager windowManager;

  public OverlayPopup(View pAnchor)
  {
    anchor = pAnchor;
    // Created empty; subclasses give it content through setContentView before preShow.
    popupWindow = new PopupWindow(pAnchor.getContext());
    windowManager = (WindowManager) pAnchor.getContext().getSystemService(Context.WINDOW_SERVICE);
  }

  /**
   * The transparent background is what lets PopupWindow dismiss on an outside touch; the content
   * layout draws its own background.
   */
  protected void preShow()
  {
    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Wrap content sizes the window to its content layout.
    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    popupWindow.setTouchable(true);
    // A focusable popup takes key events, so Back dismisses it.
    popupWindow.setFocusable(true);
    popupWindow.setOutsideTouchable(true);
  }

  public void setContentView(View pRoot)
  {
    root = pRoot;
    popupWindow.setContentView(pRoot);
  }

  public void dismiss()
  {
    popupWindow.dismiss();
  }
}
