package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Stand-in for the Baidu map SDK's MKSearch: reverse geocoding and nearby search over the addresses
 * and places in places.txt (a class-path resource beside this class, coordinates in BD-09).
 * Answers reach the listener later on the main looper, as the SDK's do.
 */
public class MKSearch {
	/** The SDK's MKEvent.ERROR_RESULT_NOT_FOUND. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	/** The SDK's MKSearch.TYPE_POI_LIST. */
	private static final int TYPE_POI_LIST = 11;
	/** No address farther than this (metres) answers a reverse geocode. */
	private static final double GEOCODE_RANGE = 50000;
	private static int sPageCapacity = 10;
	/** Fields of the lines of places.txt, read once. */
	private static ArrayList<String[]> sRows;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public void init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
	}

	public static void setPoiPageCapacity(int num) {
		sPageCapacity = num;
	}

	/** Answers the nearest address. */
	public void reverseGeocode(GeoPoint pt) {
		String[] best = null;
		double bestDist = GEOCODE_RANGE;
		for (String[] r : rows()) {
			if (r[0].equals("A") && distance(pt, r) <= bestDist) {
				best = r;
				bestDist = distance(pt, r);
			}
		}
		MKAddrInfo info = null;
		if (best != null) {
			MKGeocoderAddressComponent c = new MKGeocoderAddressComponent();
			c.province = best[3];
			c.city = best[4];
			c.district = best[5];
			c.street = best[6];
			c.streetNumber = best[7];
			info = new MKAddrInfo();
			info.addressComponents = c;
			info.strAddr = c.city + c.district + c.street + c.streetNumber;
		}
		final MKAddrInfo res = info;
		mMain.post(() -> mListener.onGetAddrResult(res, res == null ? ERROR_RESULT_NOT_FOUND : 0));
	}

	/** Answers the places of the keyword within radius metres, nearest first, one page at most. */
	public void poiSearchNearBy(String key, GeoPoint pt, int radius) {
		ArrayList<String[]> found = new ArrayList<>();
		for (String[] r : rows()) {
			if (r[0].equals("P") && r[3].equals(key) && distance(pt, r) <= radius) {
				found.add(r);
			}
		}
		found.sort(Comparator.comparingDouble(r -> distance(pt, r)));
		ArrayList<MKPoiInfo> pois = new ArrayList<>();
		for (String[] r : found.subList(0, Math.min(found.size(), sPageCapacity))) {
			MKPoiInfo p = new MKPoiInfo();
			p.name = r[4];
			p.address = r[5];
			p.phoneNum = r[6];
			p.pt = new GeoPoint((int) (Double.parseDouble(r[1]) * 1E6), (int) (Double.parseDouble(r[2]) * 1E6));
			pois.add(p);
		}
		final MKPoiResult res = pois.isEmpty() ? null : new MKPoiResult(pois);
		mMain.post(() -> mListener.onGetPoiResult(res, TYPE_POI_LIST, res == null ? ERROR_RESULT_NOT_FOUND : 0));
	}

	/** Haversine distance in metres from pt to the row's position. */
	private static double distance(GeoPoint pt, String[] row) {
		double lat1 = Math.toRadians(pt.getLatitudeE6() / 1E6), lat2 = Math.toRadians(Double.parseDouble(row[1]));
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(Double.parseDouble(row[2]) - pt.getLongitudeE6() / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static synchronized ArrayList<String[]> rows() {
		if (sRows == null) {
			ArrayList<String[]> rows = new ArrayList<>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					MKSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.isEmpty() && !line.startsWith("#")) {
						rows.add(line.split("\t"));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			sRows = rows;
		}
		return sRows;
	}
}
