package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;

/** Stand-in for the Baidu map SDK's MyLocationOverlay: keeps the user's last fix and switches; draws nothing. */
public class MyLocationOverlay extends Overlay implements LocationListener {
	private GeoPoint mMyLocation;
	private boolean mLocationOn;
	private boolean mCompassOn;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	@Override
	public void onLocationChanged(Location location) {
		mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	/**
	 * Here enabling only sets a flag and starts no location updates, unlike the SDK's overlay, so
	 * getMyLocation stays null until something calls onLocationChanged.
	 */
	public void enableMyLocation() {
		mLocationOn = true;
	}

	public void disableMyLocation() {
		mLocationOn = false;
	}

	public void enableCompass() {
		mCompassOn = true;
	}

	public void disableCompass() {
		mCompassOn = false;
	}
}
