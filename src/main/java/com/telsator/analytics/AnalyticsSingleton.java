/*
 * Reflectively loads and instantiates the analytics class named in the constructor's string, and
 * the created object is not kept. getInstance creates this singleton lazily, and load or
 * instantiation failures are printed or logged rather than thrown.
 */
package com.telsator.analytics;

import com.telsator.sharedlibrary.ErrorDialog;

public class AnalyticsSingleton {
    private static AnalyticsSingleton instance = null;

    private AnalyticsSingleton() {
        ClassLoader classLoader = AnalyticsSingleton.class.getClassLoader();
        Class<?> analyticsClazz = null;
		try {
			analyticsClazz = classLoader.loadClass( "com.telsator.analytics.OmnitureAnalytics" );
			try {
				analyticsClazz.newInstance();
			} catch( IllegalAccessException e ) {
				ErrorDialog.logDebug("Reader", "No Access to the analytics tool." );
				e.printStackTrace();
			} catch( InstantiationException e ) {
				ErrorDialog.logDebug("Reader", "Could not instantiate the analytics class, is the correct classpackage and name given in Settings?" );
				e.printStackTrace();
			} 
		} catch( ClassNotFoundException e1 ) {
			e1.printStackTrace();
		}
    }

    public static AnalyticsSingleton getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    private static synchronized void createInstance() {
        // The check is repeated under the class lock so that two threads that both passed the
        // unlocked check in getInstance create only one instance.
        if (instance == null) {
            instance = new AnalyticsSingleton();
        }
    }
}
