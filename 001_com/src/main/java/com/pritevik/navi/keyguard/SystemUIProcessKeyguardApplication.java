/*
 * Application wrapper built directly around a supplied context rather than created by the
 * framework. Register and unregister calls for activity lifecycle, component and assist-data
 * callbacks go to the process's real Application from ActivityThread.currentApplication. Those
 * calls are silently dropped when that Application is null. getApplicationContext returns this
 * wrapper, so code asking for the application context keeps getting this object.
 */
package com.pritevik.navi.keyguard;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;

public class SystemUIProcessKeyguardApplication extends Application {

	public SystemUIProcessKeyguardApplication(Context context) {
		// attachBaseContext makes the inherited Context methods delegate to the given context,
		// since the framework never attaches one to this instance.
		attachBaseContext(context);
	}

	@Override
	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			app.registerActivityLifecycleCallbacks(callback);
		}
	}

	@Override
	public void registerComponentCallbacks(ComponentCallbacks callback) {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			app.registerComponentCallbacks(callback);
		}
	}

	@Override
	public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			app.registerOnProvideAssistDataListener(callback);
		}
	}

	@Override
	public void unregisterActivityLifecycleCallbacks(
			ActivityLifecycleCallbacks callback) {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			app.unregisterActivityLifecycleCallbacks(callback);
		}
	}

	@Override
	public void unregisterComponentCallbacks(ComponentCallbacks callback) {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			app.unregisterComponentCallbacks(callback);
		}
	}

	@Override
	public void unregisterOnProvideAssistDataListener(
			OnProvideAssistDataListener callback) {
		Application app = ActivityThread.currentApplication();
		if (app != null) {
			app.unregisterOnProvideAssistDataListener(callback);
		}
	}

	@Override
	public Context getApplicationContext() {
		return this;
	}

}
