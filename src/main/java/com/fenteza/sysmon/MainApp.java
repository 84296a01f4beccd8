/*
 * Keeps the running Application in a static field, set in onCreate and returned by getInstance.
 */
package com.fenteza.sysmon;

import android.app.Application;

public class MainApp extends Application {

    private static MainApp instance = null;

    @Override
	public void onCreate() {
	    super.onCreate();
	    instance = this;
	}
	
    public static synchronized MainApp getInstance() {
        return instance;
    }

}
