/*
 * Worker thread that calls the application object's onExit hook and then stops the CloseService
 * that created it.
 */
package com.netease.navigation.base.service;

import com.netease.navigation.APP;

class CloseAppThread extends Thread
{
  CloseAppThread(CloseService service)
  {
	 this.service =service; 
  }

  final CloseService service; 
  @Override
  public void run()
  {
    APP app = (APP)service.getApplicationContext();
    app.onExit();
    service.stopSelf();
  }
}
