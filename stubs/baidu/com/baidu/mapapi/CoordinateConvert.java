package com.baidu.mapapi;

import android.os.Bundle;

/**
 * Stand-in for the Baidu map SDK's CoordinateConvert: WGS-84 to BD-09 by the published formulas
 * (WGS-84 to GCJ-02, then GCJ-02 to BD-09). The result travels in a Bundle as the SDK's does.
 */
public class CoordinateConvert {
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static Bundle fromWgs84ToBaidu(GeoPoint p) {
		double lat = p.getLatitudeE6() / 1E6, lon = p.getLongitudeE6() / 1E6;
		// WGS-84 -> GCJ-02
		double dLat = shiftLat(lon - 105.0, lat - 35.0);
		double dLon = shiftLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		double x = lon + dLon, y = lat + dLat;
		// GCJ-02 -> BD-09
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		Bundle b = new Bundle();
		b.putInt("x", (int) ((z * Math.cos(theta) + 0.0065) * 1E6));
		b.putInt("y", (int) ((z * Math.sin(theta) + 0.006) * 1E6));
		return b;
	}

	public static GeoPoint bundleDecode(Bundle b) {
		return new GeoPoint(b.getInt("y"), b.getInt("x"));
	}

	private static double shiftLat(double x, double y) {
		double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return r;
	}

	private static double shiftLon(double x, double y) {
		double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return r;
	}
}
