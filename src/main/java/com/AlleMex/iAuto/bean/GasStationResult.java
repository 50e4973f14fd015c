/*
 * Mirrors the nearby gas-station JSON reply: a status string and a list of stations, each with a
 * name, a vicinity text and geometry.location coordinates. getErrString turns the status into the
 * message shown in place of the list.
 */
package com.AlleMex.iAuto.bean;

import java.util.List;

/**
 * 周边加油站查询结果（Google Places 的 JSON）。
 */
public class GasStationResult {

	private String status;

	private List<GasStationInfo> results;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<GasStationInfo> getResults() {
		return results;
	}

	public void setResults(List<GasStationInfo> results) {
		this.results = results;
	}

	/**
	 * Null for status OK, otherwise the text shown in place of the list.
	 */
	public String getErrString() {
		// The status is compared from the constant side, so a null status does not throw and gets
		// the generic failure text.
		if ("OK".equals(status)) {
			return null;
		} else if ("ZERO_RESULTS".equals(status)) {
			// ZERO_RESULTS is a successful query that found no stations, so it gets its own
			// message instead of the retry text.
			return "附近没有找到加油站";
		}
		return "查询失败，请稍后重试";
	}

	public static class GasStationInfo {
		private String name;
		private String vicinity;
		private Geometry geometry;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getVicinity() {
			return vicinity;
		}

		public void setVicinity(String vicinity) {
			this.vicinity = vicinity;
		}

		public Geometry getGeometry() {
			return geometry;
		}

		public void setGeometry(Geometry geometry) {
			this.geometry = geometry;
		}
	}

	public static class Geometry {
		private Location location;

		public Location getLocation() {
			return location;
		}

		public void setLocation(Location location) {
			this.location = location;
		}
	}

	/**
	 * Coordinates kept as the text of the JSON numbers.
	 */
	public static class Location {
		private String lat;
		private String lng;

		public String getLat() {
			return lat;
		}

		public void setLat(String lat) {
			this.lat = lat;
		}

		public String getLng() {
			return lng;
		}

		public void setLng(String lng) {
			this.lng = lng;
		}
	}
}
