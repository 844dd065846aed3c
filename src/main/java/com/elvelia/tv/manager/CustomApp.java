/*
 * Application class on the multidex base that starts the billing manager as soon as the process is
 * created, and keeps a static initialized flag other code sets and reads.
 */
package com.elvelia.tv.manager;

import android.support.multidex.MultiDexApplication;

import com.elvelia.tv.billing.BillingManager;

public class CustomApp extends MultiDexApplication {

		private static boolean initialized = false;

	public static void setInitialized(boolean initialized) {
		CustomApp.initialized = initialized;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		BillingManager.getInstance(this).start();
	}

}
