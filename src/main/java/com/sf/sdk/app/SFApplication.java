/*
 * Routes the application's lifecycle callbacks to SdkBootstrap. attachBaseContext hands over the
 * base context before installing MultiDex. onCreate runs the DexBridge hook first, then the
 * superclass onCreate, then SdkBootstrap.init. Configuration changes and termination reach
 * SdkBootstrap only after the superclass has handled them.
 */
package com.sf.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.sf.sdk.init.SdkBootstrap;

public class SFApplication extends Application {

	// Runs the original onCreate body after the SafeDK hook
	public static void safedkOnCreate(SFApplication app) {
		app.superOnCreate();
		SdkBootstrap.init(app);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		SdkBootstrap.attachContext(base);
		MultiDex.install(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SdkBootstrap.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lcom/sf/sdk/app/SFApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		safedkOnCreate(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		SdkBootstrap.onAppTerminate(this);
	}

	/**
	 * A static method cannot call super.onCreate, so safedkOnCreate reaches the Application
	 * implementation through this instance helper.
	 */
	private void superOnCreate() {
		super.onCreate();
	}

}
