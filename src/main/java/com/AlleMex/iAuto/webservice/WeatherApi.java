/*
 * Fetches a three-day forecast for a city code, parses the {"weatherinfo":{...}} body through
 * WeahterInfoHolder into a WeatherForecastInfo, and then stamps that result with the caller's city
 * name and the current time.
 */
package com.AlleMex.iAuto.webservice;

import com.AlleMex.iAuto.bean.WeatherForecastInfo;

import org.codehaus.jackson.annotate.JsonProperty;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 中国天气网三日预报。
 */
public class WeatherApi {

	private static final String CHINA_WEATHER_URL = "http://m.weather.com.cn/data/";

	/**
	 * Null when the request or the parsing fails.
	 */
	public static WeatherForecastInfo WeatherForecasts(String cityName, String cityCode) {
		final WeatherForecastInfo[] result = new WeatherForecastInfo[1];
		// The URL is the base plus the code plus ".html"; for example, code 101280601 gives
		// .../data/101280601.html.
		HttpRequest.executeGetRequest(CHINA_WEATHER_URL + cityCode + ".html", new ResponseHandler() {
			@Override
			public void handleResponse(InputStream is) throws IOException {
				result[0] = JsonHelper.parseJson(is, WeahterInfoHolder.class).extractWeahterInfo();
			}

			// On failure result[0] stays null, and the method returns that null unchanged.
			@Override
			public void handleException() {
			}
		});
		// The name and the timestamp come from the caller and the clock, not from the response,
		// and they are skipped whenever parsing produced null.
		if (result[0] != null) {
			result[0].setCityName(cityName);
			result[0].setTimeStamp(System.currentTimeMillis());
		}
		return result[0];
	}

	/**
	 * Holds {"weatherinfo":{...}}. Day n of the forecast is weathern/tempn, and its day image is
	 * img(2n-1), the number of a weather_N drawable.
	 */
	public static class WeahterInfoHolder {

		@JsonProperty
		private Map<String, String> weatherinfo;

		public WeatherForecastInfo extractWeahterInfo() {
			// If the body has no weatherinfo key, the holder yields null, so WeatherForecasts also
			// returns null; keys missing inside the map just leave the matching fields null.
			if (weatherinfo == null) {
				return null;
			}
			WeatherForecastInfo info = new WeatherForecastInfo();
			info.setWeatherToday(weatherinfo.get("weather1"));
			info.setTempToday(weatherinfo.get("temp1"));
			info.setWindToday(weatherinfo.get("wind1"));
			info.setUvToday(weatherinfo.get("index_uv"));
			info.setCarwashToday(weatherinfo.get("index_xc"));
			info.setImageToday(weatherinfo.get("img1"));
			info.setWeatherNextday(weatherinfo.get("weather2"));
			info.setTempNextday(weatherinfo.get("temp2"));
			// This is img3 and not img2: under img(2n-1), day 2 uses img3 and day 3 uses img5.
			info.setImageNextday(weatherinfo.get("img3"));
			info.setWeatherTwoday(weatherinfo.get("weather3"));
			info.setTempTwoday(weatherinfo.get("temp3"));
			info.setImageTwoday(weatherinfo.get("img5"));
			return info;
		}
	}
}
