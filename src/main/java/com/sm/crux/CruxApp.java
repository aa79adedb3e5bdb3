/*
 * Android Application that stores itself statically when constructed, so getInstance returns it
 * from anywhere afterwards.
 */
package com.sm.crux;

import android.app.Application;

public class CruxApp extends Application {
  private static CruxApp app;

  public CruxApp() 
  {            
    app = this;
  }

  public final static CruxApp getInstance()
  {
    return app;
  }


}
