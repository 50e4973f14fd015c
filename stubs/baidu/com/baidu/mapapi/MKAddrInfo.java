package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKAddrInfo: the answer of a reverse geocode. */
public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
