/*
 * Turns weather condition text or numeric weather codes into icon codes, car-wash advice, widget
 * text colours and drawable resource IDs. Condition strings are classified by the shared
 * case-insensitive patterns, tried in a fixed order; numeric codes arrive as strings, are parsed
 * with Integer.parseInt and grouped into ranges. The widget image and background lookups both ask
 * isNightNow() for night variants, build a drawable name and resolve it through the application's
 * resources, so they depend on MyApplication.instance() and the current local hour.
 */
package com.AlleMex.iAuto.util;

import android.text.format.Time;

import com.AlleMex.iAuto.MyApplication;

import java.util.regex.Pattern;

public class WeatherUtil {
	/**
	 * Every pattern is searched anywhere in the text with find() and ignores case, so
	 * "Thunderstorms" matches here.
	 */
	private static final Pattern sIconStorm = Pattern.compile("(thunder|tstms)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconSnow = Pattern.compile("(snow|ice|frost|flurries)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconShower = Pattern.compile("(showers)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconSun = Pattern.compile("(sunny|breezy|clear)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconClouds = Pattern.compile("(cloud)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconPartlyCloudy = Pattern.compile("(partly_cloudy|mostly_sunny)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconMostCloudy = Pattern.compile("(most_cloudy)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconDreary = Pattern.compile("(overcast)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconLightrain = Pattern.compile("(lightrain)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconChanceOfRain = Pattern.compile("(chance_of_rain)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconHeavyrain = Pattern.compile("(heavyrain)", Pattern.CASE_INSENSITIVE);
    /**
     * Also matches "storm" alone, so "Rainstorm" counts as rain once the thunder pattern has
     * failed.
     */
    private static final Pattern sIconRain = Pattern.compile("(rain|storm)", Pattern.CASE_INSENSITIVE);
    private static final Pattern sIconHaze = Pattern.compile("(haze)", Pattern.CASE_INSENSITIVE); 
    private static final Pattern sIconFog = Pattern.compile("(fog)", Pattern.CASE_INSENSITIVE);
    
	/**
	 * The first matching pattern wins, so order matters. Storm is tested before rain because
	 * "thunderstorm" also contains "storm". Lightrain, chance_of_rain and heavyrain come before the
	 * plain rain pattern. Partly_cloudy and mostly_sunny come before sun and clouds, since those strings
	 * contain "sunny" and "cloud". A null condition and an unmatched one both give 0, the same
	 * code as sunny.
	 */
	public static int getForecastImage(String condition){
		int icon = 0;
		
		if(condition==null){
			icon = 0;
		}else if (sIconStorm.matcher(condition).find()){
			icon = 4;
		}else if (sIconSnow.matcher(condition).find()){
			icon = 14;
		}else if (sIconLightrain.matcher(condition).find()){
			icon = 7;
		}else if (sIconShower.matcher(condition).find()){
			icon = 9;
		}else if (sIconPartlyCloudy.matcher(condition).find()){
			icon = 1;
		}else if (sIconMostCloudy.matcher(condition).find()){
			icon = 1;
		}else if (sIconSun.matcher(condition).find()){
			icon = 0;
		}else if (sIconClouds.matcher(condition).find()){
			icon = 1;
		}else if (sIconDreary.matcher(condition).find()){
			icon = 2;
		}else if(sIconChanceOfRain.matcher(condition).find()){
			icon = 3;
		}else if(sIconHeavyrain.matcher(condition).find()){
			icon = 10;
		}else if(sIconRain.matcher(condition).find()){
			icon = 9;
		}else if (sIconHaze.matcher(condition).find()){
			icon = 20;
		}else if (sIconFog.matcher(condition).find()){
			icon = 20;
		}
		
		return icon;
	}
	/**
	 * Takes the single character at index 4 and appends 风, so the input must be at least five
	 * characters long or substring throws StringIndexOutOfBoundsException.
	 */
	public static String calWind(String wind_cond){
		return wind_cond.substring(4,5)+"风";
	}
	/**
	 * Any storm or rain-type match in cond2 or cond3 gives 不宜, otherwise 适宜; for example cond2
	 * "sunny" with cond3 "chance_of_rain" gives 不宜.
	 */
	public static String calCarWash(String cond1,String cond2,String cond3){
		String rst;
		if(sIconStorm.matcher(cond2).find() || sIconStorm.matcher(cond2).find()){
			rst = "不宜";
		}else if(sIconShower.matcher(cond2).find()||sIconLightrain.matcher(cond2).find()||sIconChanceOfRain.matcher(cond2).find()||sIconHeavyrain.matcher(cond2).find()||sIconRain.matcher(cond2).find()){
			rst = "不宜";
		}else if(sIconStorm.matcher(cond3).find() || sIconStorm.matcher(cond3).find()){
			rst = "不宜";
		}else if(sIconShower.matcher(cond3).find()||sIconLightrain.matcher(cond3).find()||sIconChanceOfRain.matcher(cond3).find()||sIconHeavyrain.matcher(cond3).find()||sIconRain.matcher(cond3).find()){
			rst = "不宜";
		}else{
			rst = "适宜";
		}
		
		return rst;
	}
	/**
	 * 根据天气状况来选择文字颜色
	 */
	public static int getWidgetTextColor(String weatherStr){
		// Non-numeric text makes parseInt throw NumberFormatException, so callers must pass a code
		// string.
		int weatherId = Integer.parseInt(weatherStr);
		
		boolean isSnow = false;
		// Codes 6, 13–17 and 26–28, the same groups that pick the snow background, get dark grey
		// 0xff4c4c4c text and all others white: "14" gives dark grey, "9" white.
		if(6 == weatherId ||
				(13 <= weatherId && 17 >= weatherId) ||
				(26 <= weatherId && 28 >= weatherId)){
			isSnow = true;
		}
		
        int textColor = (isSnow)?0xff4c4c4c:0xffffffff;
        
        return textColor; 
	}
	public static int getWidgetWeatherImg(String weatherStr){
		
		int weatherId = Integer.parseInt(weatherStr);
		String resStr = "sunny";
		
		boolean isNight = isNightNow();
		String nightSuffix = "";
		if(isNight){
			nightSuffix = "_night";
		}
		
		if(weatherId==0){
			resStr = "sunny"+nightSuffix;
		}else if(1 == weatherId){
			resStr = "clouds"+nightSuffix;
		}else if(2 == weatherId){
			resStr = "";
		}else if(3 == weatherId){
			resStr = "";
		}else if(4 == weatherId || 5 == weatherId){
			resStr = "";
		}else if(6 == weatherId){
			resStr = "";
		}else if ((7 <= weatherId && 12 >= weatherId)||(21 <= weatherId && 25 >= weatherId)){
			resStr = "";
		}else if ((13 <= weatherId && 17 >= weatherId)||(26 <= weatherId && 28 >= weatherId)){
			resStr = "";
		}else if (19 == weatherId){
			resStr = "";
		}else if (18 == weatherId || 20 == weatherId || (29 <= weatherId && 31 >= weatherId)){
			if(isNight){
				resStr = "";
			}else{
				resStr = "mist";
			}
		}
		
		// The chosen name is prefixed with weather_widget_ and looked up as a drawable, so code 1
		// at 20:00 resolves weather_widget_clouds_night; getIdentifier returns 0 when no such
		// drawable exists.
		MyApplication app = MyApplication.instance();
		int resId = app.getResources().getIdentifier("weather_widget_"+resStr, "drawable", 
				app.getPackageName());
        
        return resId;
	}
	public static int getWidgetWeatherBg(String weatherStr){
		
		int weatherId = Integer.parseInt(weatherStr);
		String resStr = "sunny";
		
		boolean isNight = isNightNow();
		String nightSuffix = "";
		if(isNight){
			nightSuffix = "_night";
		}
		
		// Every code from 0 to 31 falls into exactly one branch, and anything outside keeps plain
		// "sunny" with no night suffix; code 9 at night gives rain_night, and codes 4 and 5 never
		// get a suffix.
		if(weatherId==0){
			resStr = "sunny"+nightSuffix;
		}else if(1 == weatherId){
			resStr = "clouds"+nightSuffix;
		}else if(2 == weatherId){
			resStr = "dreary"+nightSuffix;
		}else if(3 == weatherId){
			resStr = "shower"+nightSuffix;
		}else if(4 == weatherId || 5 == weatherId){
			resStr = "thunder";
		}else if(6 == weatherId){
			resStr = "snow"+nightSuffix;
		}else if ((7 <= weatherId && 12 >= weatherId)||(21 <= weatherId && 25 >= weatherId)){
			resStr = "rain"+nightSuffix;
		}else if ((13 <= weatherId && 17 >= weatherId)||(26 <= weatherId && 28 >= weatherId)){
			resStr = "snow"+nightSuffix;
		}else if (19 == weatherId){
			resStr = "rain"+nightSuffix;
		}else if (18 == weatherId || 20 == weatherId || (29 <= weatherId && 31 >= weatherId)){
			if(isNight){
				resStr = "dreary_night";
			}else{
				resStr = "mist";
			}
		}
		
		// Resolves weather_widget_bg_ plus the chosen name, such as weather_widget_bg_rain_night,
		// and returns 0 if that drawable is missing.
		MyApplication app = MyApplication.instance();
		int resId = app.getResources().getIdentifier("weather_widget_bg_"+resStr, "drawable", 
				app.getPackageName());
        
        return resId;
	}
	public static boolean isNightNow(){
		boolean rst = false;
		Time now = new Time();
		now.setToNow();
		// Hours 0–6 and 18–23 of the device's local time count as night, so 06:59 is night and
		// 07:00 is day.
		if(now.hour <= 6 || now.hour >= 18){
			rst = true;
		}
		return  rst;
	}
}
