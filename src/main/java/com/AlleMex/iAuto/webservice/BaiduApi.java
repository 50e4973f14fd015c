/*
 * Wraps the Baidu map SDK for two asynchronous lookups: reverse geocoding a MyLocation into
 * address parts, and a nearby keyword POI search whose results come back sorted by distance. Each
 * public entry point posts a message to the main looper. The private worker then creates the
 * application's shared BMapManager if needed, replaces the application-wide error listener, starts
 * the manager, builds a new MKSearch held in the static mSearch, and sends the request. Results
 * and errors reach the caller only through the supplied listener, and the manager is stopped
 * inside the result callback. Device WGS84 degrees become Baidu GeoPoints through convertLonlat.
 */
package com.AlleMex.iAuto.webservice;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.location.MyLocation;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.CoordinateConvert;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BaiduApi {

	/**
	 * Scale between degrees and GeoPoint E6 integers; 39.9 degrees becomes 39900000.
	 */
	public static double LONLAT_FACTOR = 1E6;
	public static String SEARCH_TYPE_GAS = "加油站";
	public static String SEARCH_TYPE_PARKING = "停车场";
	public static String SEARCH_TYPE_CAR_WASH = "洗车";

	/**
	 * Replaced by every geoCoder and searchNearBy call, so it holds only the most recently started
	 * search.
	 */
	static MKSearch mSearch = null;

	public interface BaiduGeoCoderListener {
		public void onResultReceived(MyLocation result, String errorMsg);
	}

	public interface BaiduSearchListener {
		public void onResultReceived(ArrayList<PoiInfo> result, String errorMsg);
	}

	public static void geoCoder(MyLocation location,
			BaiduGeoCoderListener listener) {
		final MyApplication app = MyApplication.sApp;
		// handleMessage runs on the main thread, so SDK setup and the request are issued there
		// whatever thread called geoCoder.
		Handler handler = new Handler(app.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				geoCoder(app, location, listener);
			}
		};
		handler.sendEmptyMessage(0);
	}

	private static void geoCoder(final MyApplication app,
			final MyLocation location, final BaiduGeoCoderListener listener) {

		// The manager lives on the application object; it is created and initialised once and
		// reused by later lookups.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(app);
			app.mBMapMan.init(MyApplication.BAIDU_API_KEY,
					new MyApplication.MyGeneralListener());
		}

		// Replaces any listener set by an earlier call, so SDK errors reach this caller's listener
		// with the text from errcode2String.
		app.setBaiduListener(new MyApplication.BaiduListener() {

			@Override
			public void onError(int iError) {
				iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "baidu api error: "
						+ iError);
				listener.onResultReceived(null, errcode2String(iError));
			}
		});

		// Started here on every lookup and stopped again in the result callback.
		app.mBMapMan.start();
		mSearch = new MKSearch();
		// Only onGetAddrResult does any work, since this search issues only reverseGeocode.
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION,
						"baidu search error: " + error);
				// A null result or any non-zero code yields a null location and the mapped
				// message, which is itself null for codes errcode2String does not list.
				if (res == null || error != 0) {
					listener.onResultReceived(null, errcode2String(error));
				} else {
					iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION,
							"baidu search result: " + res.strAddr);

					// strip the trailing "市" (city) suffix
					String cityName = res.addressComponents.city;
					// Example: a three-character city ending in the suffix keeps its first two
					// characters; null or unsuffixed names pass through unchanged.
					if (cityName != null && cityName.endsWith("市")) {
						cityName = cityName.substring(0, cityName.length() - 1);
					}

					// The caller's MyLocation is filled in place and handed back, rather than a
					// new object.
					location.setCity(cityName);
					location.setDistrict(res.addressComponents.district);
					location.setProvince(res.addressComponents.province);
					location.setStreet(res.addressComponents.street);
					location.setStreetNo(res.addressComponents.streetNumber);
					location.setRealAddress(res.strAddr);
					listener.onResultReceived(location, null);
				}

				// Runs after success and failure alike, so the manager stops once the reply has
				// arrived.
				app.mBMapMan.stop();
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}
		});

		iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "lonlat: "
				+ location.getLatitude() + "/" + location.getLongitude());
		// Latitude goes first; the WGS84 fix is shifted into Baidu coordinates before the search.
		GeoPoint point = convertLonlat(location.getLatitude(),
				location.getLongitude());

		iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION, "GeoPoint: "
				+ point.getLatitudeE6() + "/" + point.getLongitudeE6());
		mSearch.reverseGeocode(point);
	}

	public static void searchNearBy(MyLocation location, int radius,
			String keyword, BaiduSearchListener listener) {
		final MyApplication app = MyApplication.sApp;
		Handler handler = new Handler(app.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				searchNearBy(app, location, radius, keyword, listener);
			}
		};
		handler.sendEmptyMessage(0);
	}

	private static void searchNearBy(MyApplication app, MyLocation location,
			int radius, final String keyword,
			final BaiduSearchListener listener) {

		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(app);
			app.mBMapMan.init(MyApplication.BAIDU_API_KEY,
					new MyApplication.MyGeneralListener());
		}

		app.setBaiduListener(new MyApplication.BaiduListener() {
			@Override
			public void onError(int iError) {
				listener.onResultReceived(null, errcode2String(iError));
			}
		});

		app.mBMapMan.start();
		mSearch = new MKSearch();

		// Computed before init so the callback measures every POI from the same converted query
		// point.
		final GeoPoint point = convertLonlat(location);
		mSearch.init(app.mBMapMan, new MKSearchListener() {

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int error) {

				if (res != null && error == 0) {
					ArrayList<PoiInfo> poiList = new ArrayList<BaiduApi.PoiInfo>();
					// Each POI's E6 point is scaled back to degrees, for example 31230000 becomes
					// 31.23, and tagged with the original query location.
					for (MKPoiInfo poiInfo : res.getAllPoi()) {
						PoiInfo info = new PoiInfo();
						info.name = poiInfo.name;
						info.address = poiInfo.address;
						info.lat = (double) poiInfo.pt.getLatitudeE6()
								/ LONLAT_FACTOR;
						info.lng = (double) poiInfo.pt.getLongitudeE6()
								/ LONLAT_FACTOR;
						info.query_loc = location;
						info.distance = getDistance(point, poiInfo.pt);
						poiList.add(info);
					}

					// Sorting first places nearby stations next to each other, which
					// removeDuplicate needs because it compares each entry only with the last one
					// kept.
					poiList = sortByDistance(poiList);

					// Only the gas keyword goes through merging; parking and car-wash lists are
					// returned just sorted.
					if (SEARCH_TYPE_GAS.equals(keyword)) {
						listener.onResultReceived(removeDuplicate(poiList),
								null);
					} else {
						listener.onResultReceived(poiList, null);
					}
				} else {
					listener.onResultReceived(null, errcode2String(error));
				}

				app.mBMapMan.stop();
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}
		});

		// Sets the static page size to 20 POIs before the request is sent.
		MKSearch.setPoiPageCapacity(20);
		mSearch.poiSearchNearBy(keyword, point, radius);
	}

	/**
	 * lat and lng are Baidu-system degrees, distance is metres from the converted query point, and
	 * query_loc is the location the search started from.
	 */
	public static class PoiInfo implements Serializable {
		private static final long serialVersionUID = -1753068363088481726L;
		public String name;
		public String address;
		public double lat;
		public double lng;
		public double distance;
		public MyLocation query_loc;
	}

	public static GeoPoint convertLonlat(MyLocation location) {
		return convertLonlat(location.getLatitude(), location.getLongitude());
	}

	/**
	 * Scales degrees to E6 integers by truncation, for example 116.4074 becomes 116407400, then
	 * converts the WGS84 point to Baidu coordinates through a Bundle.
	 */
	public static GeoPoint convertLonlat(double lat, double lon) {
		GeoPoint original = new GeoPoint((int) (lat * LONLAT_FACTOR),
				(int) (lon * LONLAT_FACTOR));
		Bundle bundle = CoordinateConvert.fromWgs84ToBaidu(original);
		return CoordinateConvert.bundleDecode(bundle);
	}

	/**
	 * Truncates toward zero: 1.2345678 gives 1234567.
	 */
	public static int convert2BaiduLonlat(double d) {
		return (int) (LONLAT_FACTOR * d);
	}

	private static ArrayList<PoiInfo> sortByDistance(
			ArrayList<BaiduApi.PoiInfo> list) {
		// Ascending by distance; equal distances compare as 0, and Collections.sort is stable, so
		// ties keep their input order.
		Collections.sort(list, new Comparator<BaiduApi.PoiInfo>() {
			@Override
			public int compare(PoiInfo p1, PoiInfo p2) {
				if (p1.distance > p2.distance) {
					return 1;
				} else if (p1.distance < p2.distance) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		return list;
	}

	// Merges gas stations lying within 50 m of the previous one, keeping the longer name
	private static ArrayList<PoiInfo> removeDuplicate(ArrayList<PoiInfo> list) {
		// Output list; its last element is the one each incoming entry is compared against.
		ArrayList<PoiInfo> tmpList = new ArrayList<PoiInfo>();
		for (PoiInfo info : list) {
			int size = tmpList.size();
			if (size == 0) {
				tmpList.add(info);
			} else {
				PoiInfo lastPoi = tmpList.get(size - 1);
				// After the first entry, any entry whose name lacks the gas-station word is
				// dropped.
				if (info.name.contains("加油站")) {
					// More than 50 m from the last kept station counts as a new one. Example: A
					// kept, B 30 m away with a name at least as long replaces A, then C 80 m from
					// B is added.
					if (50D < getDistance(lastPoi.lat, lastPoi.lng, info.lat,
							info.lng)) {
						tmpList.add(info);
					} else {
						// Equal lengths favour the later entry; a shorter name leaves the kept
						// entry in place.
						if (lastPoi.name.length() <= info.name.length()) {
							tmpList.remove(size - 1);
							tmpList.add(info);
						}
					}
				}
			}
		}

		return tmpList;
	}

	/**
	 * Scales E6 points back to degrees and takes Android's distance in metres; only the first
	 * result slot is needed.
	 */
	private static double getDistance(GeoPoint p1, GeoPoint p2) {
		float[] results = new float[1];
		Location.distanceBetween(p1.getLatitudeE6() / LONLAT_FACTOR,
				p1.getLongitudeE6() / LONLAT_FACTOR,
				p2.getLatitudeE6() / LONLAT_FACTOR,
				p2.getLongitudeE6() / LONLAT_FACTOR, results);
		return results[0];
	}

	private static double getDistance(double lat1, double lon1, double lat2,
			double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
	
	/**
	 * Maps codes 200, 2, 3, 300 and 100 to user-facing messages; any other code gives null.
	 */
	private static String errcode2String(int error) {
		return 200 == error ? "定位失败" : 
			2 == error ? "网络连接错误 ，请检查您的网络状况" : 
			3 == error ? "网络数据错误" : 
			300 == error ? "请求被拒绝" : 
			100 == error ? "未找到搜索结果，请扩大您的搜索范围重新搜索" : null;
	}
}
