/*
 * Fetches a city's forecast from the Google weather XML feed over HttpRequest and maps it into
 * WeatherForecastInfo. The response handler parses the stream with XmlPullParser into a list of
 * per-day attribute maps. WeatherUtil then turns the icon names into image ids and a car-wash
 * hint, and turns the wind text into the wind value. Any failure leaves the result null, and the
 * caller sees that as no forecast.
 */
package com.AlleMex.iAuto.webservice;

import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.util.WeatherUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google 天气（XML），中国天气网与后台都失败时的备选。
 */
public class GoogleWeatherApi {

	private static final String GOOGLE_WEATHER_URL = "http://www.google.com/ig/api?hl=zh-cn&weather=";

	/**
	 * Null when the request fails or the feed answers problem_cause (unknown city).
	 */
	public static WeatherForecastInfo WeatherForecasts(String cityName) {
		// A one-element array, so the anonymous handler can store the parsed result.
		final WeatherForecastInfo[] result = new WeatherForecastInfo[1];
		try {
			HttpRequest.executeGetRequest(GOOGLE_WEATHER_URL + URLEncoder.encode(cityName, "UTF-8"), new ResponseHandler() {
				@Override
				public void handleResponse(InputStream is) throws IOException {
					try {
						result[0] = parse(is);
					} catch (Exception e) {
						// handleResponse may throw only IOException; HttpRequest catches it and
						// calls handleException, so a parse failure also ends in a null result.
						throw new IOException(e);
					}
				}

				@Override
				public void handleException() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result[0] != null) {
			result[0].setCityName(cityName);
			// The city and fetch time are stamped only after a successful parse.
			result[0].setTimeStamp(System.currentTimeMillis());
		}
		return result[0];
	}

	/**
	 * Texts from the first three forecast_conditions; images and car wash from their icon names,
	 * wind from current_conditions.
	 */
	private static WeatherForecastInfo parse(InputStream is) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(is, null);
		String wind = null;
		List<Map<String, String>> days = new ArrayList<Map<String, String>>();
		Map<String, String> day = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if ("problem_cause".equals(tag)) {
				return null;
			} else if ("wind_condition".equals(tag)) {
				// Keeps the data attribute of the last wind_condition seen.
				wind = parser.getAttributeValue(null, "data");
			} else if ("forecast_conditions".equals(tag)) {
				// Each forecast_conditions opens a new map, and the data attribute of every later
				// tag goes into the latest one. Tags before the first forecast, other than wind,
				// are ignored because day is still null.
				day = new HashMap<String, String>();
				days.add(day);
			} else if (day != null) {
				day.put(tag, parser.getAttributeValue(null, "data"));
			}
		}

		String[] icon = new String[3];
		String[] temp = new String[3];
		// Fewer than three forecast days makes get(i) throw, which ends the same way as a parse
		// error.
		for (int i = 0; i < 3; i++) {
			icon[i] = days.get(i).get("icon");
			// A day with a high of 30 and a low of 20 reads "30℃~20℃".
			temp[i] = days.get(i).get("high") + "℃~" + days.get(i).get("low") + "℃";
		}
		WeatherForecastInfo info = new WeatherForecastInfo();
		info.setWeatherToday(days.get(0).get("condition"));
		info.setTempToday(temp[0]);
		info.setWindToday(WeatherUtil.calWind(wind));
		info.setUvToday("");
		info.setCarwashToday(WeatherUtil.calCarWash(icon[0], icon[1], icon[2]));
		info.setImageToday(String.valueOf(WeatherUtil.getForecastImage(icon[0])));
		info.setWeatherNextday(days.get(1).get("condition"));
		info.setTempNextday(temp[1]);
		info.setImageNextday(String.valueOf(WeatherUtil.getForecastImage(icon[1])));
		info.setWeatherTwoday(days.get(2).get("condition"));
		info.setTempTwoday(temp[2]);
		info.setImageTwoday(String.valueOf(WeatherUtil.getForecastImage(icon[2])));
		return info;
	}
}
