/*
 * Map screen that marks one place passed in from QueryResult and shows the device location beside
 * it. onCreate makes sure the app-wide BMapManager exists, centres the map on the place with a
 * zoom chosen from its distance, and seeds the location overlay with the location the search was
 * made from. onResume registers the location listener and turns on the location overlay and
 * compass; onPause undoes all of this and stops the manager, so live updates arrive only while the
 * screen is shown.
 */
package com.AlleMex.iAuto.window;

import android.location.Location;
import android.os.Bundle;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.webservice.BaiduApi;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.PoiOverlay;

import java.util.ArrayList;

public class RoutePlan extends MapActivity {

	MapView mMapView = null;
	MKSearch mSearch = null;
	PoiOverlay mPoiOverlay;
	// 定位相关
	LocationListener mLocationListener = null;// onResume时注册此listener，onPause时需要Remove
	MyLocationOverlay mLocationOverlay = null; // 定位图层

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeplan);

		MyApplication app = (MyApplication) this.getApplication();
		// The manager lives on the application object. It is created and initialised only once,
		// but started on every create and resume.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(MyApplication.BAIDU_API_KEY,
					new MyApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setBuiltInZoomControls(true);
		// 设置在缩放动画过程中也显示overlay,默认为不绘制
		mMapView.setDrawOverlayWhenZooming(true);

		// 获取传入的POI
		BaiduApi.PoiInfo poiInfo = (BaiduApi.PoiInfo) getIntent().getExtras().getSerializable(
				BaseActivity.ROUTE_PLAN_POI_INFO);
		MKPoiInfo mkpoiInfo = new MKPoiInfo();
		mkpoiInfo.name = poiInfo.name;
		mkpoiInfo.address = poiInfo.address;
		// Latitude and longitude are scaled by LONLAT_FACTOR and cut to ints, with latitude passed
		// first as the GeoPoint's first argument.
		mkpoiInfo.pt = new GeoPoint(
				(int) (poiInfo.lat * BaiduApi.LONLAT_FACTOR),
				(int) (poiInfo.lng * BaiduApi.LONLAT_FACTOR));

		ArrayList<MKPoiInfo> poiList = new ArrayList<MKPoiInfo>();
		poiList.add(mkpoiInfo);
		mPoiOverlay = new PoiOverlay(this, mMapView);
		mPoiOverlay.setData(poiList);
		mMapView.getOverlays().add(mPoiOverlay);
		mMapView.getController().setCenter(mkpoiInfo.pt);
		mMapView.getController().setZoom(getZoomByDistance(poiInfo.distance));

		// 初始化显示本地定位
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		// Shows the place the search was made from until the first live fix arrives through the
		// listener.
		mLocationOverlay.onLocationChanged(poiInfo.query_loc.makeLocation());

		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location locFix) {
				// Null fixes are ignored, so the overlay keeps its last position.
				if (locFix != null) {
					mLocationOverlay.onLocationChanged(locFix);
				}
			}
		};
	}

	@Override
	protected void onPause() {
		MyApplication app = (MyApplication) this.getApplication();
		// 取消注册定位事件
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		MyApplication app = (MyApplication) this.getApplication();
		// 注册定位事件
		app.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	// 根据定位的坐标和POI之间的距离来估算一个合适的ZoomLevel
	private int getZoomByDistance(double distance) {
		int scale;
		if (distance < 1000)
			scale = 14;
		else if (distance < 2000)
			scale = 13;
		else if (distance < 3000)
			scale = 13;
		else if (distance < 4000)
			scale = 12;
		else
			scale = 12;
		return scale;
	}
}
