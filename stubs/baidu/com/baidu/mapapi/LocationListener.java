package com.baidu.mapapi;

import android.location.Location;

/** Stand-in for the Baidu map SDK's LocationListener: receives fixes from MKLocationManager. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
