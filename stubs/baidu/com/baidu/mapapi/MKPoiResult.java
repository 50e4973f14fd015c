package com.baidu.mapapi;

import java.util.ArrayList;

/** Stand-in for the Baidu map SDK's MKPoiResult: one page of places. */
public class MKPoiResult {
	private final ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
