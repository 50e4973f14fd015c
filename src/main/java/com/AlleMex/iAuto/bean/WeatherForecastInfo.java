/*
 * Caches a three-day weather forecast for one city on the device through FileManager: today's
 * weather, temperature, wind, car-wash and UV text, plus weather, temperature and an image for
 * each of the three days. Saving also refreshes the app widget through iAutoUtil.updateWidget.
 * isOld judges freshness against a four-hour window from timeStamp, so whatever fills these fields
 * must also set timeStamp for the cache to count as fresh.
 */
package com.AlleMex.iAuto.bean;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.util.Calendar;
import java.util.Date;

public class WeatherForecastInfo extends LocalData {

	private static final long serialVersionUID = -4775311428460112054L;

	private String weatherToday; // 气象
	private String tempToday; // 温度
	private String windToday; // 风力
	private String carwashToday; // 洗车
	private String uvToday; // ultraviolet ray
	private String imageToday;
	
	private String weatherNextday; // 气象
	private String tempNextday; // 温度
	private String imageNextday;
	
	private String weatherTwoday; // 气象
	private String tempTwoday; // 温度
	private String imageTwoday;
	
	private String cityName;
	/**
	 * Milliseconds since the epoch, compared with Calendar.getTimeInMillis in isOld; the default 0
	 * makes a new object count as old.
	 */
	private long timeStamp;
	
	public static WeatherForecastInfo load(){
		return FileManager.loadData(MyApplication.instance(), WeatherForecastInfo.class);
	}
	
	public static void clear(){
		FileManager.clearData(MyApplication.instance(), WeatherForecastInfo.class);
	}
	
	@Override
    public void save(){
		// The write comes first, so the widget refresh runs only after super.save() has returned.
		super.save();
		iAutoUtil.updateWidget(MyApplication.instance());
	}
	
	/**
	 * True when timeStamp lies more than four hours before now. At 12:00 the cutoff is 08:00, so a
	 * stamp of 07:30 returns true and 09:15 returns false. Calendar.add rolls the date back past
	 * midnight, so at 02:00 the cutoff is 22:00 on the previous day.
	 */
	public boolean isOld(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.HOUR_OF_DAY, -4);
		long last = calendar.getTimeInMillis();
		return last > timeStamp;
	}
	
	public String getWeatherToday() {
		return weatherToday;
	}
	public void setWeatherToday(String weatherToday) {
		this.weatherToday = weatherToday;
	}
	public String getTempToday() {
		return tempToday;
	}
	public void setTempToday(String tempToday) {
		this.tempToday = tempToday;
	}
	public String getWindToday() {
		return windToday;
	}
	public void setWindToday(String windToday) {
		this.windToday = windToday;
	}
	public String getCarwashToday() {
		return carwashToday;
	}
	public void setCarwashToday(String carwashToday) {
		this.carwashToday = carwashToday;
	}
	public String getUvToday() {
		return uvToday;
	}
	public void setUvToday(String uvToday) {
		this.uvToday = uvToday;
	}
	public String getImageToday() {
		return imageToday;
	}
	public void setImageToday(String imageToday) {
		this.imageToday = imageToday;
	}
	public String getWeatherNextday() {
		return weatherNextday;
	}
	public void setWeatherNextday(String weatherNextday) {
		this.weatherNextday = weatherNextday;
	}
	public String getTempNextday() {
		return tempNextday;
	}
	public void setTempNextday(String tempNextday) {
		this.tempNextday = tempNextday;
	}
	public String getImageNextday() {
		return imageNextday;
	}
	public void setImageNextday(String imageNextday) {
		this.imageNextday = imageNextday;
	}
	public String getWeatherTwoday() {
		return weatherTwoday;
	}
	public void setWeatherTwoday(String weatherTwoday) {
		this.weatherTwoday = weatherTwoday;
	}
	public String getTempTwoday() {
		return tempTwoday;
	}
	public void setTempTwoday(String tempTwoday) {
		this.tempTwoday = tempTwoday;
	}
	public String getImageTwoday() {
		return imageTwoday;
	}
	public void setImageTwoday(String imageTwoday) {
		this.imageTwoday = imageTwoday;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
