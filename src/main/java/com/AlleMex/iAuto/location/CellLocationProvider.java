/*
 * Produces locations from the current serving cell. It reads the cell's identity from
 * TelephonyManager and sends it to GoogleApi.callGear on a new thread, then turns the reply into a
 * MyLocation tagged "cell". Each result goes first to LocationHandler.onLocationUpdated and then
 * through a new AddressParser for the address lookup. Repeated updates come from a Timer that runs
 * a one-shot task and schedules the next task one minute later. It keeps doing so only while both
 * the enable flag and the keep-update flag are set.
 */
package com.AlleMex.iAuto.location;

import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.GoogleApi;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CellLocationProvider implements LocProvider{

	/**
	 * Serves both as this provider's name and as the tag AddressParser matches when it looks up
	 * earlier cell results in its cache.
	 */
	public static final String CELL_LOCATION_PROVIDER = "cell_location";

	private TelephonyManager telephoneManager = null;
	private LocationHandler handler = null;
	private boolean keepUpdate = false;
	private boolean isEnable = false;
	
	// update cell location interval: 1 min
	private static final int UPDATE_INTERVAL = 1*60*1000;
	
	Timer timer = null;
	
	public CellLocationProvider(LocationHandler handler) {
		this.handler = handler;
		telephoneManager = handler.getTelephonyManager();
	}
	
	/**
	 * Holds the provider's lock while it checks the flags and schedules. keepUpdate swaps or
	 * cancels the timer under the same lock, so the check and the scheduling cannot interleave
	 * with that swap.
	 */
	class KeepUpdateTask extends TimerTask {

		@Override
		public void run() {
			updateLocation();
			synchronized (CellLocationProvider.this) {
				if (isEnable() && isKeepUpdate()) {
					timer.schedule(new KeepUpdateTask(), UPDATE_INTERVAL);
				}
			}
		}
		
	}
	
	@Override
	public String getProviderName() {
		return CELL_LOCATION_PROVIDER;
	}
	
	@Override
	public boolean isEnable() {
		return isEnable;
	}

	@Override
	public boolean isKeepUpdate() {
		return keepUpdate;
	}

	@Override
	public synchronized void keepUpdate(boolean bKeep) {
		if (bKeep) {
			// Each call to keepUpdate(true) creates a fresh Timer whose first run comes one minute
			// later. The immediate reading comes from a separate updateLocation call.
			timer = new Timer();
			timer.schedule(new KeepUpdateTask(), UPDATE_INTERVAL);
		} else {
			// cancel stops the timer thread and discards its pending task, and purge drops
			// cancelled tasks from its queue.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		keepUpdate = bKeep;
	}

	@Override
	public void setEnable(boolean bEnable) {
		isEnable = bEnable;
	}

	@Override
	public void updateLocation() {
		iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "-------update cell location------");
		new Thread() {
			public void run() {
				// Preparing a Looper lets code on this thread construct Handler objects. loop() is
				// never called, so no messages are dispatched here.
				Looper.prepare();
				ArrayList<CellInfo> cellinfo = makeCellInfo();
				GoogleApi.LocationHolder holder = GoogleApi.callGear(cellinfo);
				// No callback is made when the lookup returns nothing. The coordinates arrive as
				// strings, so a non-numeric value throws NumberFormatException and ends this
				// thread without a result.
				if (null != holder && null != holder.getLocation()) {
					MyLocation myLocation = new MyLocation();
					myLocation.setLatitude(Double.parseDouble(holder.getLocation().getLatitude()));
					myLocation.setLongitude(Double.parseDouble(holder.getLocation().getLongitude()));
					myLocation.setAccuracy(Float.parseFloat(holder.getLocation().getAccuracy()));
					myLocation.setSource("cell");
					myLocation.setProviderName(getProviderName());
					// The timestamp is the time of the lookup here, whereas SystemProvider uses
					// the fix's own time.
					myLocation.setGenerateTime(System.currentTimeMillis());
					handler.onLocationUpdated(myLocation);
					new AddressParser(handler).onLocationUpdated(myLocation);
				}
			}
		}.start();
	}
	
	/**
	 * Returns null when the phone reports no cell location; otherwise it returns a list with
	 * exactly one entry.
	 */
	private ArrayList<CellInfo> makeCellInfo() {
		ArrayList<CellInfo> cellInfos = null;

		CellLocation orgCellLocation = telephoneManager.getCellLocation();
		if(orgCellLocation == null) {
			iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "getCellLocation failed");
		} else {
			cellInfos = new ArrayList<CellInfo>();
			CellInfo info = new CellInfo();
			// judge cell location type
			int networkType = telephoneManager.getNetworkType();
			iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "networkType:"+networkType);
			if (orgCellLocation instanceof CdmaCellLocation) {
				// CDMA
				String cellLocationStr = orgCellLocation.toString();
				// The CDMA location's text form loses its first and last characters and is split
				// on commas. Fields 0, 4 and 3 then become cellId, locationAreaCode and
				// mobileNetworkCode.
				String[] data = cellLocationStr.substring(1,cellLocationStr.length()-1).split(",");
				info.cellId = Integer.parseInt(data[0]);
				info.locationAreaCode = Integer.parseInt(data[4]);
				info.mobileCountryCode = Integer.parseInt(telephoneManager.getNetworkOperator().substring(0, 3));
				info.mobileNetworkCode = Integer.parseInt(data[3]);
				info.radioType = "cdma";
				cellInfos.add(info);
			} else {
				// GSM
				GsmCellLocation cellLocation = (GsmCellLocation) orgCellLocation;
				info.cellId = cellLocation.getCid();
				info.locationAreaCode = cellLocation.getLac();
				// The country code is the first three digits of the operator string, and for GSM
				// the network code is the next two. For an operator string of 12345, that gives
				// 123 and 45.
				info.mobileCountryCode = Integer.parseInt(telephoneManager.getNetworkOperator().substring(0, 3));
				info.mobileNetworkCode = Integer.parseInt(telephoneManager.getNetworkOperator().substring(3, 5));
				info.radioType = "gsm";
				cellInfos.add(info);	
			}
			iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, cellInfos.toString());
		}
		return cellInfos;
	}
}
