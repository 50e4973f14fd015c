package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKSearchListener: the answers of MKSearch, error 0 on success. */
public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult res, int error);
}
