package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's GeoPoint: a position in integer micro-degrees, latitude first. */
public class GeoPoint {
	private final int mLatE6;
	private final int mLonE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatE6 = latitudeE6;
		mLonE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatE6;
	}

	public int getLongitudeE6() {
		return mLonE6;
	}
}
