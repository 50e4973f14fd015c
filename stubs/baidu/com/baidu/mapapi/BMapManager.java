package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager. There is no map engine or key service behind it,
 * so init, start, stop and destroy have nothing to do; it owns the location manager.
 */
public class BMapManager {
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	public void init(String strKey, MKGeneralListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
