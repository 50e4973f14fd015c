package com.baidu.mapapi;

import android.app.Activity;

import java.util.ArrayList;

/** Stand-in for the Baidu map SDK's PoiOverlay: keeps the places to mark; draws nothing. */
public class PoiOverlay extends Overlay {
	private ArrayList<MKPoiInfo> mData;

	/**
	 * Both arguments are ignored; nothing reaches the map.
	 */
	public PoiOverlay(Activity activity, MapView mapView) {
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		mData = data;
	}

	public int size() {
		return mData == null ? 0 : mData.size();
	}
}
