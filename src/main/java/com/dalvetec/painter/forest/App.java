/*
 * Calls DeviceUtils.start with this application once the process's Application is created.
 */
package com.dalvetec.painter.forest;

import android.app.Application;

public class App extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		DeviceUtils.start(this);
	}
	
}
