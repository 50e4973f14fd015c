package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MapController: keeps the centre and zoom level set on the map. */
public class MapController {
	GeoPoint mCenter;
	int mZoom;

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public void setZoom(int zoomLevel) {
		mZoom = zoomLevel;
	}
}
