package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKGeneralListener: network and key-permission errors of the manager. */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
