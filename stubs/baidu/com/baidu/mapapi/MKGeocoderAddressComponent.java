package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK's MKGeocoderAddressComponent: the parts of an address. */
public class MKGeocoderAddressComponent {
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}
