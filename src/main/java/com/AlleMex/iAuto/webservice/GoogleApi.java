/*
 * Calls Google web services over HTTP and turns their JSON replies into app objects: a nearby
 * gas-station search, reverse geocoding of a coordinate into a MyLocation, and a cell-tower
 * location lookup built from CellInfo. Each public method builds a URL or JSON body and hands
 * HttpRequest a ResponseHandler, which parses the stream with JsonHelper into a one-element array,
 * because an anonymous class cannot assign a local variable. The method then returns whatever the
 * handler stored, or null if nothing was stored. Exceptions are printed and swallowed. The nested
 * classes are plain beans shaped like the JSON replies.
 */
package com.AlleMex.iAuto.webservice;

import com.AlleMex.iAuto.bean.GasStationQuery;
import com.AlleMex.iAuto.bean.GasStationResult;
import com.AlleMex.iAuto.location.CellInfo;
import com.AlleMex.iAuto.location.MyLocation;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApi {

	/***
	 * POI type for gas stations
	 */
	private static final String GOOGLE_POI_GAS_STATION = "gas_station";
	/**
	 * Placeholders in order: latitude, longitude, radius, place type, key; results are requested
	 * in Chinese.
	 */
	private static final String GOOGLE_POI_URL = "https://maps.googleapis.com/maps/api/place/search/json?location=%s,%s&radius=%s&types=%s&language=zh-CN&sensor=false&key=%s";
	/**
	 * Takes latitude then longitude, both passed as strings.
	 */
	private static final String GOOGLE_ADDRESS_URL = "http://maps.google.com/maps/api/geocode/json?latlng=%s,%s&sensor=true&language=zh_CN";
	private static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
	private static final String GOOGLE_GEAR_URL = "http://www.google.com/loc/json";

	/**
	 * Returns null if the request throws or the handler stores nothing; handleException leaves the
	 * slot empty.
	 */
	public static GasStationResult gasStationSearch(GasStationQuery query) {
		final GasStationResult[] result = new GasStationResult[1];
		try {
			String url = String.format(GOOGLE_POI_URL, query.latitude,
					query.longitude, query.radius, GOOGLE_POI_GAS_STATION,
					GOOGLE_API_KEY);
			HttpRequest.executeGetRequest(url, new ResponseHandler() {

				@Override
				public void handleResponse(InputStream inputStream)
						throws IOException {
					result[0] = JsonHelper.parseJson(inputStream,
							GasStationResult.class);
				}

				@Override
				public void handleException() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result[0];
	}

	public static MyLocation geocodeAddr(double latitude, double longitude) {
		final MyLocation loc[] = new MyLocation[1];
		try {
			String url = String.format(GOOGLE_ADDRESS_URL,
					String.valueOf(latitude), String.valueOf(longitude));
			HttpRequest.executeGetRequest(url, new ResponseHandler() {

				@Override
				public void handleResponse(InputStream inputStream)
						throws IOException {
					AddressHolder holder = JsonHelper.parseJson(inputStream,
							AddressHolder.class);
					// extractMyLocation returns null unless the reply status is OK, so a non-OK
					// reply also ends as null.
					loc[0] = holder.extractMyLocation();
				}

				@Override
				public void handleException() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loc[0];
	}

	/**
	 * Sends only the first cell in the list; an empty list throws inside cellInfo2Json, and the
	 * catch makes the method return null.
	 */
	public static LocationHolder callGear(ArrayList<CellInfo> cellIds) {
		final LocationHolder loc[] = new LocationHolder[1];
		try {
			JSONObject json = cellInfo2Json(cellIds);
			iAutoUtil.writeLog(iAutoUtil.LOG_LOCATION,
					"cell json: " + json.toString());
			HttpRequest.executePostRequest(GOOGLE_GEAR_URL, json,
					new ResponseHandler() {

						@Override
						public void handleResponse(InputStream inputStream)
								throws IOException {
							loc[0] = JsonHelper.parseJson(inputStream,
									LocationHolder.class);
						}

						@Override
						public void handleException() {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loc[0];
	}

	/**
	 * Builds the body from cellIds.get(0) alone: carrier codes and radio type at the top level,
	 * plus a cell_towers array with one entry. The caller must pass at least one cell.
	 */
	private static JSONObject cellInfo2Json(ArrayList<CellInfo> cellIds)
			throws JSONException {
		JSONObject holder = new JSONObject();
		holder.put("version", "1.1.0");
		holder.put("host", "maps.google.com");
		holder.put("home_mobile_country_code", cellIds.get(0).mobileCountryCode);
		holder.put("home_mobile_network_code", cellIds.get(0).mobileNetworkCode);
		holder.put("radio_type", cellIds.get(0).radioType);
		holder.put("request_address", true);
		// Mobile country code 460 requests a zh_CN address; any other code requests en_US.
		if (460 == cellIds.get(0).mobileCountryCode)
			holder.put("address_language", "zh_CN");
		else
			holder.put("address_language", "en_US");

		JSONArray array = new JSONArray();
		JSONObject current_data = new JSONObject();
		current_data.put("cell_id", cellIds.get(0).cellId);
		current_data.put("location_area_code", cellIds.get(0).locationAreaCode);
		current_data.put("mobile_country_code",
				cellIds.get(0).mobileCountryCode);
		current_data
				.put("mobile_network_code", cellIds.get(0).mobileNetworkCode);
		// Age, signal strength and timing advance are fixed values rather than measured ones.
		current_data.put("age", 0);
		current_data.put("signal_strength", -60);
		current_data.put("timing_advance", 5555);
		array.put(current_data);
		holder.put("cell_towers", array);
		return holder;
	}

	/**
	 * Bean for the geocode reply: a status plus a list of results, each carrying address
	 * components.
	 */
	public static class AddressHolder {
		private List<AddressResultType> results;

		private String status;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public List<AddressResultType> getResults() {
			return results;
		}

		public void setResults(List<AddressResultType> results) {
			this.results = results;
		}

		public MyLocation extractMyLocation() {
			// Status is compared case-insensitively; any other status, null included, yields null.
			if ("ok".equalsIgnoreCase(this.status)) {
				MyLocation loc = new MyLocation();
				// Components from every result are applied in order, so a later result overwrites
				// fields an earlier one set.
				for (AddressResultType resultType : this.results) {
					List<AddressComponent> addressComponents = resultType
							.getAddress_components();
					for (AddressComponent comp : addressComponents) {
						// Only the first entry of types picks the field, and short_name is copied
						// while long_name goes unused; components of other types are ignored.
						if (comp.getTypes()[0].equals("sublocality")) {
							loc.setDistrict(comp.getShort_name());
						} else if (comp.getTypes()[0].equals("street_number")) {
							loc.setStreetNo(comp.getShort_name());
						} else if (comp.getTypes()[0].equals("route")) {
							loc.setStreet(comp.getShort_name());
						} else if (comp.getTypes()[0].equals("locality")) {
							loc.setCity(comp.getShort_name());
						} else if (comp.getTypes()[0]
								.equals("administrative_area_level_1")) {
							loc.setProvince(comp.getShort_name());
						}
					}
				}

				return loc;
			}

			return null;
		}
	}

	/**
	 * Field names mirror the reply keys, such as formatted_address and address_components.
	 */
	public static class AddressResultType {
		private String formatted_address;

		public String getFormatted_address() {
			return formatted_address;
		}

		public void setFormatted_address(String formatted_address) {
			this.formatted_address = formatted_address;
		}

		public List<AddressComponent> getAddress_components() {
			return address_components;
		}

		public void setAddress_components(
				List<AddressComponent> address_components) {
			this.address_components = address_components;
		}

		private List<AddressComponent> address_components;
	}

	public static class AddressComponent {
		private String long_name;
		private String short_name;
		private String[] types;

		public String getLong_name() {
			return long_name;
		}

		public void setLong_name(String long_name) {
			this.long_name = long_name;
		}

		public String getShort_name() {
			return short_name;
		}

		public void setShort_name(String short_name) {
			this.short_name = short_name;
		}

		public String[] getTypes() {
			return types;
		}

		public void setTypes(String[] types) {
			this.types = types;
		}
	}

	/**
	 * Bean for the cell-tower reply, wrapping a single LocationInfo.
	 */
	public static class LocationHolder {
		private LocationInfo location;

		public void setLocation(LocationInfo location) {
			this.location = location;
		}

		public LocationInfo getLocation() {
			return location;
		}
	}

	/**
	 * Latitude, longitude and accuracy are kept as strings, and the address as a string-to-string
	 * map.
	 */
	public static class LocationInfo {
		private String accuracy;

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public Map<String, String> getAddress() {
			return address;
		}

		public void setAddress(Map<String, String> address) {
			this.address = address;
		}

		public void setAccuracy(String accuracy) {
			this.accuracy = accuracy;
		}

		public String getAccuracy() {
			return accuracy;
		}

		private String latitude;
		private String longitude;
		private Map<String, String> address;
	}
}
