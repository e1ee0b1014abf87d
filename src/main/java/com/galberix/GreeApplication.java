/*
 * Starts the GREE platform once when the application process is created and keeps the application
 * context in a static field.
 */
package com.galberix;

import android.app.Application;
import android.content.Context;

import net.gree.asdk.api.GreePlatform;

public class GreeApplication extends Application {
	/**
	 * Read by Shell.greeInit to initialize the platform again.
	 */
	public static Context appCtx;
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    //Context作成
	    appCtx = getApplicationContext();
	    //GREE Platform初期化
	    GreePlatform.initialize(getApplicationContext(), R.xml.gree_platform_configuration, null);
	}
	  
}
