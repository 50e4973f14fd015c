package com.baidu.mapapi;

import android.app.Activity;

/** Stand-in for the Baidu map SDK's MapActivity: an Activity that hosts a MapView. */
public abstract class MapActivity extends Activity {
	private BMapManager mManager;

	public void initMapActivity(BMapManager manager) {
		mManager = manager;
	}

	protected abstract boolean isRouteDisplayed();
}
