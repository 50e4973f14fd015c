/*
 * A singleton Handler that carries results from provider threads to a single listener.
 * onLocationUpdated and onAddressUpdated post messages, and handleMessage delivers them on this
 * handler's looper thread. The no-argument Handler constructor binds it to the looper of whichever
 * thread first calls Instance(). It also owns the system LocationManager and TelephonyManager, and
 * the ProviderManager whose provider list it rebuilds on every updateLocation and on every
 * provider-enabled event. setKeepUpdateLocation turns repeated updates on or off across all
 * providers at once.
 */
package com.AlleMex.iAuto.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.AlleMex.iAuto.MyApplication;

import java.util.List;

public class LocationHandler extends Handler {
    private OnGetLocationListener locationListener = null;
    private Context context = null;
    private LocationManager locationManager = null;
    private TelephonyManager telephoneManager = null;
    private static final int MSG_LOCATION_UPDATED = 1;
    private static final int MSG_ADDRESS_UPDATED = 2;
    private static LocationHandler sHandler = null;
    private boolean keepUpdateLocation = false;
    private ProviderManager providerManager;
    
    private LocationHandler() {
        context = MyApplication.instance();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        providerManager = new ProviderManager();
    }
    
    public LocationManager getLocationManager () {
    	return locationManager;
    }
    
    public TelephonyManager getTelephonyManager () {
    	return telephoneManager;
    }
    
    public static LocationHandler Instance() {
        if (sHandler == null) {
            sHandler = new LocationHandler();
        }
        
        return sHandler;
    }
    
    /**
     * Asks every provider in the list for a reading, including entries left disabled by the
     * refresh.
     */
    public void updateLocation() {
    	updateProviders();
    	List<LocProvider> pl = providerManager.getProviderList();
    	for (LocProvider p : pl) {
            p.updateLocation();
        }
    }
    
    private void updateProviders() {
    	// getProviders(true) lists only the providers currently enabled in system settings.
    	List<String> plSystem = locationManager.getProviders(true);
    	// Everything is disabled first, so a provider the system no longer reports stays in the
    	// list but is marked disabled. Providers that are still reported are re-enabled through
    	// addDevice.
    	providerManager.disableAllProvider();
    	for (String provider : plSystem) {
    		// The passive provider is skipped, since it only relays fixes requested by other
    		// providers.
    		if (provider.equals("passive")) {
    			continue;
    		}
            SystemProvider sp = new SystemProvider(provider, this);
            sp.setEnable(true);
            providerManager.addDevice(sp);
        }
    	
    	// ProviderManager keeps the first instance registered under this name and copies only the
    	// new instance's enable flag onto it.
    	CellLocationProvider clp = new CellLocationProvider(this);
    	providerManager.addDevice(clp);
    }
    
    public synchronized void onLocationUpdated(MyLocation location) {
    	// 通过Handler更新当前地址给UI线程
        Message msg = obtainMessage(MSG_LOCATION_UPDATED, location);
        sendMessage(msg);
    }
    
    public synchronized void onAddressUpdated(MyLocation location) {
    	// 通过Handler更新当前地址给UI线程
    	Message msg = obtainMessage(MSG_ADDRESS_UPDATED, location);
    	sendMessage(msg);
    }
    
    public void onProviderStatusChange(String provider) {
    	updateProviders();
    }
    
    /**
     * Messages that arrive while no listener is set are dropped.
     */
    @Override
    public void handleMessage(Message msg) {
    	// 收到Handler消息后，通过接口传回给监听者
    	
    	MyLocation location = (MyLocation)msg.obj;
		if (MSG_LOCATION_UPDATED == msg.what) {
			if (null != locationListener){
				locationListener.onLocationUpdated(location);
			}
		} else if (MSG_ADDRESS_UPDATED == msg.what) {
			if (null != locationListener) {
				locationListener.onAddressUpdated(location);
			}
		}
    }
    
    public void setOnGetLocationListener(
        OnGetLocationListener onGetLocationListener) {
        this.locationListener = onGetLocationListener;
    }

	/**
	 * Acts only when the value changes, so repeated true calls do not create extra timers or
	 * location requests.
	 */
	public void setKeepUpdateLocation(boolean keepUpdateLocation) {
		if (this.keepUpdateLocation != keepUpdateLocation) {
			this.keepUpdateLocation = keepUpdateLocation;
			providerManager.setKeepUpdateAllProvider(keepUpdateLocation);
		}
	}
	
	public boolean isKeepUpdateLocation() {
		return keepUpdateLocation;
	}

}
