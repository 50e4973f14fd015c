/*
 * Holds one position fix (coordinates, accuracy, source, provider and time) plus the address parts
 * stored once the fix is parsed. isValid measures the fix's age against
 * LocRefresh.LOCATION_VALID_INTERVAL, distanceto delegates to LocationUtil, and makeLocation
 * converts the fix to an android.location.Location.
 */
package com.AlleMex.iAuto.location;

import android.location.Location;

import java.io.Serializable;

/**
 * One fix with its source and, once parsed, its address. Saved through FileManager and carried in
 * BaiduApi.PoiInfo, so it is serializable.
 */
public class MyLocation implements Serializable {

	private static final long serialVersionUID = 3318752390414361906L;

	private double latitude;
	private double longitude;
	private float accuracy;
	// "gps"、"network"、"cell"
	private String source;
	/**
	 * makeLocation passes this as the provider of the new Location; source is a separate label.
	 */
	private String providerName;
	// 定位时间(ms)
	private long generateTime;

	/**
	 * These stay unset until a caller stores the parsed address.
	 */
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNo;
	private String realAddress;

	/**
	 * 定位结果是否仍有效（不超过LocRefresh.LOCATION_VALID_INTERVAL）
	 */
	public boolean isValid() {
		// The age is now minus generateTime in milliseconds; if the time was never set it stays 0,
		// and the age becomes the whole span since the epoch.
		return System.currentTimeMillis() - generateTime <= LocRefresh.LOCATION_VALID_INTERVAL;
	}

	/**
	 * 两点间距离，单位米
	 */
	public double distanceto(MyLocation loc) {
		// The result is in metres, as LocationUtil.getDistance computes it, with this object as
		// the first point.
		return LocationUtil.getDistance(this, loc);
	}

	public Location makeLocation() {
		// Only coordinates, accuracy and time are copied; source and the address fields are not
		// carried into the Location.
		Location l = new Location(providerName);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		l.setAccuracy(accuracy);
		l.setTime(generateTime);
		return l;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setGenerateTime(long generateTime) {
		this.generateTime = generateTime;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public String getRealAddress() {
		return realAddress;
	}

	public void setRealAddress(String realAddress) {
		this.realAddress = realAddress;
	}
}
