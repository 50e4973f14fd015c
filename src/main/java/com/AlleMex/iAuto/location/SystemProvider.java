/*
 * Wraps one Android LocationManager provider as a LocProvider. updateLocation registers for
 * updates at least 10 m apart, every 1 s for gps and every 60 s for any other provider, then
 * replays the last known fix at once. Each fix younger than five minutes becomes a MyLocation that
 * goes to the handler and then through a new AddressParser. Without keepUpdate, the listener
 * unregisters after the first accepted fix, which makes the request one-shot.
 */
package com.AlleMex.iAuto.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

public class SystemProvider implements LocationListener, LocProvider {
	// 最小距离刷新
	private static final int MIN_DISTANCE = 10;
	
	// 使用网络定位最小延迟刷新
	private static final int NETWORK_MIN_DELAY_INTERVAL = 60000;
	
	// 使用GPS定位最小延迟刷新时间
	private static final int GPS_MIN_DELAY_INTERVAL = 1000;
	
	private LocationManager locationManager = null;
	private LocationHandler handler = null;
	private String providerName = null;
	private boolean keepUpdate = false;
	private boolean isEnable = false;
	
	public SystemProvider(String name, LocationHandler handler) {
		providerName = name;
		this.handler = handler;
		locationManager = this.handler.getLocationManager();
	}
	
	@Override
	public void onLocationChanged(Location location) {
        // A null fix, or one older than LOCATION_VALID_INTERVAL (for example a cached fix 6
        // minutes old), is ignored. Because it is ignored, a one-shot request stays registered
        // until a fresh fix arrives.
        if (null != location && (System.currentTimeMillis()-location.getTime() <= LocRefresh.LOCATION_VALID_INTERVAL)) {
        	MyLocation myLocation = new MyLocation();
        	myLocation.setLatitude(location.getLatitude());
        	myLocation.setLongitude(location.getLongitude());
        	myLocation.setAccuracy(location.getAccuracy());
        	// Only the gps provider is tagged "gps"; every other provider is tagged "network",
        	// which is the tag LocRefresh counts.
        	if (providerName.equals(LocationManager.GPS_PROVIDER)) {
        		myLocation.setSource("gps");
        	} else {
        		myLocation.setSource("network");
        	}
        	myLocation.setProviderName(providerName);
        	myLocation.setGenerateTime(location.getTime());
        	handler.onLocationUpdated(myLocation);
        	
        	// 只获取一次位置
        	if (!keepUpdate) {
        		locationManager.removeUpdates(this);
        	}
        	
        	new AddressParser(handler).onLocationUpdated(myLocation);
        }
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (providerName.equals(provider)) {
			isEnable = false;
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (providerName.equals(provider)) {
			// Enabling a provider makes the handler rebuild its provider list.
			isEnable = true;
			handler.onProviderStatusChange(provider);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (providerName.equals(provider)) {
			// Any status other than AVAILABLE marks the provider disabled.
			if (LocationProvider.AVAILABLE == status) {
				isEnable = true;
			} else {
				isEnable = false;
			}
		}
	}

	@Override
	public String getProviderName() {
		return providerName;
	}

	@Override
	public boolean isEnable() {
		return isEnable;
	}

	@Override
	public boolean isKeepUpdate() {
		return keepUpdate;
	}

	/**
	 * Turning it on registers again and replays the last known fix; turning it off unregisters the
	 * listener.
	 */
	@Override
	public void keepUpdate(boolean bKeep) {
		keepUpdate = bKeep;
		if (keepUpdate) {
			updateLocation();
		} else {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void setEnable(boolean bEnable) {
		isEnable = bEnable;
	}

	@Override
	public void updateLocation() {
		if (providerName.equals(LocationManager.GPS_PROVIDER)) {
			this.updateLocation(providerName, GPS_MIN_DELAY_INTERVAL, MIN_DISTANCE);
		} else {
			this.updateLocation(providerName, NETWORK_MIN_DELAY_INTERVAL, MIN_DISTANCE);
		}
	}

	private void updateLocation(String provider, int minDelay, int minDist) {
		locationManager.requestLocationUpdates(provider, minDelay, minDist,
				this);

		// getLastKnownLocation may return null, and onLocationChanged ignores that case.
		Location l = locationManager.getLastKnownLocation(provider);

		onLocationChanged(l);
	}
}
