package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKLocationManager: hands the fixes of android's GPS and network
 * providers on to the registered listeners, starting with the last known fix.
 */
public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
	private final LocationManager mManager;
	private final ArrayList<LocationListener> mListeners = new ArrayList<>();
	private final android.location.LocationListener mFixes = loc -> {
		for (LocationListener l : new ArrayList<>(mListeners)) {
			l.onLocationChanged(loc);
		}
	};

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (mListeners.isEmpty()) {
			for (String p : PROVIDERS) {
				if (mManager.getProvider(p) != null) {
					mManager.requestLocationUpdates(p, 0, 0, mFixes, Looper.getMainLooper());
				}
			}
		}
		mListeners.add(listener);
		Location last = mManager.getLastKnownLocation(PROVIDERS[0]);
		final Location fix = last != null ? last : mManager.getLastKnownLocation(PROVIDERS[1]);
		if (fix != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (mListeners.contains(listener)) {
					listener.onLocationChanged(fix);
				}
			});
		}
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
		if (mListeners.isEmpty()) {
			mManager.removeUpdates(mFixes);
		}
	}
}
