/*
 * Turns each new location fix into an address-bearing location, calling the Baidu reverse geocoder
 * only when no cached result from the same provider lies within 100 m of the fix. The static
 * locations cache is shared by every instance; providers create a new parser per fix, so all of
 * them read and extend the same history. A fix whose provider name matches none of gps, network or
 * cell is dropped without a lookup. Every address result, fresh or reused from the cache, reaches
 * LocationHandler.onAddressUpdated, which posts it to the listener's thread.
 */
package com.AlleMex.iAuto.location;

import android.location.LocationManager;

import com.AlleMex.iAuto.util.UserTask;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.BaiduApi;
import com.AlleMex.iAuto.webservice.GoogleApi;

import java.util.List;
import java.util.Vector;

public class AddressParser {
	private LocationHandler handler = null;
	
	/**
	 * Holds only geocoded results, oldest first; entries are appended by the geocoder callbacks
	 * and are never replaced.
	 */
	private static List<MyLocation> locations = new Vector<MyLocation>();
	
	public AddressParser(LocationHandler lh) {
		handler = lh;
	}
	
	public void onLocationUpdated(MyLocation location) {
		synchronized (locations) {
			iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "location cache size: "+locations.size());
            // Trimming keeps the newest 10 entries. For example, at size 51, subList(0,
            // 41).clear() removes the 41 oldest and leaves 10.
            if(locations.size() > 50){
            	locations.subList(0, locations.size()-10).clear();
			}
            
			// With an empty cache there is nothing to compare against, so the fix is geocoded at
			// once.
			if (locations.size() == 0) {
				parseAddress(location);
			} else {
				MyLocation lastGpsLocation = null;
				MyLocation lastNetworkLocation = null;
				MyLocation lastCellLocation = null;
				// Keeps the newest cached entry per provider name for the distance check below.
				for (int i=0; i < locations.size(); i++) {
					MyLocation cached = locations.get(i);
					if (cached.getProviderName().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
						lastGpsLocation = cached;
					} else if (cached.getProviderName().equalsIgnoreCase(CellLocationProvider.CELL_LOCATION_PROVIDER)) {
						lastCellLocation = cached;
					} else if (cached.getProviderName().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)){
						lastNetworkLocation = cached;
					}
				}
				if (location.getProviderName().equals(LocationManager.GPS_PROVIDER)) {
					requestParse(location, lastGpsLocation);
				} else if (location.getProviderName().equals(CellLocationProvider.CELL_LOCATION_PROVIDER)) {
					requestParse(location, lastCellLocation);
				} else if (location.getProviderName().equals(LocationManager.NETWORK_PROVIDER)) {
					requestParse(location, lastNetworkLocation);
				}
			} 
		}
	}
	
	/**
	 * A missing previous entry, or a distance over 100 m, starts a new lookup. Otherwise the
	 * cached entry itself is reported, with its old coordinates and address: a fix 60 m from it
	 * reuses it, while a fix 150 m away is geocoded.
	 */
	private void requestParse(MyLocation curLocation, MyLocation lastLocation) {
		if (lastLocation != null) {
			if (LocationUtil.getDistance(curLocation, lastLocation) > 100.0) {
				parseAddress(curLocation);
			} else {
				onAddressUpdated(lastLocation);
			}
		} else {
			parseAddress(curLocation);
		}
	}
	
	private void onAddressUpdated(MyLocation location) {
		handler.onAddressUpdated(location);
	}
	
	private void parseAddress(MyLocation location) {
		parseAddressByBaidu(location);
	}
	
	private void parseAddressByGoogle(MyLocation location) {
		new ParseAddressTask(location).execute();
	}
	
	private void parseAddressByBaidu(MyLocation location) {
		iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "--------parse address by baidu api-------");
		// Only a non-null result is cached and reported; a failed lookup produces no callback at
		// all.
		BaiduApi.geoCoder(location, new BaiduApi.BaiduGeoCoderListener() {
			@Override
			public void onResultReceived(MyLocation result, String message) {
				if (result != null) {
					locations.add(result);
					AddressParser.this.onAddressUpdated(result);
				}
			}
		});
	}
	
	/**
	 * Background Google lookup. onPostExecute copies the address fields onto the original fix,
	 * keeping its own coordinates, and sets realAddress to district and street joined with no
	 * separator. It then caches and reports the fix.
	 */
	private class ParseAddressTask extends UserTask<Void, Void, MyLocation> {

		MyLocation location;
		
		public ParseAddressTask(MyLocation location) {
			this.location = location;
		}
		
		@Override
		public MyLocation doInBackground(Void... params) {
			return GoogleApi.geocodeAddr(location.getLatitude(), location.getLongitude());
		}
		
		@Override
		public void onPostExecute(MyLocation result) {
			if (result != null) {
				location.setCity(result.getCity());
				location.setDistrict(result.getDistrict());
				location.setProvince(result.getProvince());
				location.setStreet(result.getStreet());
				location.setStreetNo(result.getStreetNo());
				location.setRealAddress(result.getDistrict()+result.getStreet());
				locations.add(location);
				onAddressUpdated(location);
			}
		}
	}
	
}
