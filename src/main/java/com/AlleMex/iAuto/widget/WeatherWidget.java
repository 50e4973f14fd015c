/*
 * Builds the home-screen widget's RemoteViews and starts TimeUpdateService and UpdateService on
 * each widget update. The static updateViews shows a tap-to-open loading layout until a forecast
 * has been saved. After that it fills four clock-digit images, the date with a weekday label, the
 * current weather, and three buttons. The static isLoadingWeather flag is set from outside through
 * setIsLoading and decides whether the middle button shows a refresh button or a refreshing
 * indicator.
 */
package com.AlleMex.iAuto.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.RemoteViews;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.service.UpdateService;
import com.AlleMex.iAuto.util.WeatherUtil;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.window.VerifyActivity;

public class WeatherWidget extends AppWidgetProvider {

	/**
	 * Static, so it lasts for the process and every updateViews call reads the latest value; while
	 * true, updateMidButton shows the refreshing indicator in place of the refresh button.
	 */
	private static boolean isLoadingWeather = false;
	/**
	 * Digit positions passed to getImageNumResId; each selects the drawable name prefix for one of
	 * the four clock digits.
	 */
	private static final int NUM_TYPE_HOUR1 = 0;
	private static final int NUM_TYPE_HOUR2 = 1;
	private static final int NUM_TYPE_MIN1 = 2;
	private static final int NUM_TYPE_MIN2 = 3;

	public WeatherWidget() {
		super();
	}

	public static void setIsLoading(boolean isLoading) {
		isLoadingWeather = isLoading;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each widget update starts both services; the widget ids are not passed on to them.
		context.startService(new Intent(context, TimeUpdateService.class));
		context.startService(new Intent(context, UpdateService.class));
	}

	public static RemoteViews updateViews(Context context,
			boolean onlyUpdateTime) {
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget);
		PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(
				context, 0, new Intent(context, VerifyActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		WeatherForecastInfo weatherInfo = WeatherForecastInfo.load();
		// A null forecast means none has been saved yet, so the loading layout replaces the
		// weather layout and tapping it opens VerifyActivity.
		if (null == weatherInfo) {
			views.setViewVisibility(R.id.weather_widget_loading_layout,
					View.VISIBLE);
			views.setViewVisibility(R.id.weather_widget_layout, View.GONE);
			views.setOnClickPendingIntent(R.id.weather_widget_loading_layout,
					mainActivityPendingIntent);
		} else {
			views.setViewVisibility(R.id.weather_widget_loading_layout,
					View.GONE);
			views.setViewVisibility(R.id.weather_widget_layout, View.VISIBLE);
			Time t = new Time();
			t.setToNow();
			// Splits the current time into four digits, each shown as its own image; for example,
			// 14:07 gives 1, 4, 0 and 7.
			int hour_1 = t.hour / 10;
			int hour_2 = t.hour % 10;
			int mins_1 = t.minute / 10;
			int mins_2 = t.minute % 10;
			// The date is written as year-month-day followed by a weekday label, where
			// Time.weekDay is 0 for Sunday.
			String widget_cur_date_txt = t.format("%Y-%m-%d");
			widget_cur_date_txt = widget_cur_date_txt + " " + getDayofWeek(t.weekDay);
			views.setTextViewText(R.id.widget_cur_date, widget_cur_date_txt);
			views.setImageViewResource(R.id.weather_large_clock_hour_1,
					getImageNumResId(context, hour_1, NUM_TYPE_HOUR1));
			views.setImageViewResource(R.id.weather_large_clock_hour_2,
					getImageNumResId(context, hour_2, NUM_TYPE_HOUR2));
			views.setImageViewResource(R.id.weather_large_clock_min_1,
					getImageNumResId(context, mins_1, NUM_TYPE_MIN1));
			views.setImageViewResource(R.id.weather_large_clock_min_2,
					getImageNumResId(context, mins_2, NUM_TYPE_MIN2));
			updateWeather(views, weatherInfo);
			updateLeftButton(context, views, weatherInfo);
			updateMidButton(context, views, weatherInfo);
			updateRightButton(context, views, weatherInfo);
			// Tapping the whole widget layout opens VerifyActivity; the button methods above
			// attach their own intents to their own views.
			views.setOnClickPendingIntent(R.id.widget_layout,
					mainActivityPendingIntent);
		}

		return views;
	}

	private static void updateWeather(RemoteViews views,
			WeatherForecastInfo weatherObj) {
		views.setTextViewText(R.id.widget_city_name, weatherObj.getCityName());
		views.setTextViewText(R.id.widget_cur_temp, weatherObj.getTempToday());
        views.setTextViewText(R.id.widget_cur_weather, weatherObj.getWeatherToday() + " " + weatherObj.getWindToday());
        // The background, the icon and all four text colours are chosen from today's image code,
        // so they all change whenever the weather code changes.
        views.setImageViewResource(R.id.weather_widget_bg, WeatherUtil.getWidgetWeatherBg(weatherObj.getImageToday()));
        
		views.setImageViewResource(R.id.widget_weather_img, WeatherUtil.getWidgetWeatherImg(weatherObj.getImageToday()));
        views.setTextColor(R.id.widget_city_name, WeatherUtil.getWidgetTextColor(weatherObj.getImageToday()));
        views.setTextColor(R.id.widget_cur_date, WeatherUtil.getWidgetTextColor(weatherObj.getImageToday()));
        views.setTextColor(R.id.widget_cur_temp, WeatherUtil.getWidgetTextColor(weatherObj.getImageToday()));
        views.setTextColor(R.id.widget_cur_weather, WeatherUtil.getWidgetTextColor(weatherObj.getImageToday()));
        
        

	}

	private static void updateLeftButton(Context context, RemoteViews views,
			WeatherForecastInfo weatherObj) {
		views.setViewVisibility(R.id.widget_left_btn_car_restrict, View.VISIBLE);
		String carNumber = null;
		UserInfo userInfo = UserInfo.load();
		if (null != userInfo) {
			carNumber = userInfo.getCarNumber();
		}
		// The restriction text depends on the city and the car number; the car number stays null
		// when no UserInfo is saved.
		String drvRestrict = iAutoUtil.getDrvRestrict(
				weatherObj.getCityName(), carNumber);
		// Only a non-null restriction text makes the left button clickable, and the tap starts
		// WidgetLeftBtnService. Otherwise the label falls back to the car number or an empty
		// string, and no click intent is set.
		if (null != drvRestrict) {
			views.setTextViewText(R.id.widget_left_btn_car_restrict,
					drvRestrict);
			PendingIntent pi = PendingIntent
					.getService(context, 0, new Intent(context,
							WidgetLeftBtnService.class),
							PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_btn_left, pi);
		} else {
			if (null != carNumber)
				views.setTextViewText(R.id.widget_left_btn_car_restrict,
						carNumber);
			else
				views.setTextViewText(R.id.widget_left_btn_car_restrict, "");
		}
	}

	private static void updateMidButton(Context context, RemoteViews views,
			WeatherForecastInfo weatherObj) {
		// Both middle views are hidden first so that exactly one of them ends up visible.
		views.setViewVisibility(R.id.weather_widget_btn_refresh_btn,
				View.GONE);
		views.setViewVisibility(R.id.weather_widget_btn_refreshing, View.GONE);
		if (isLoadingWeather) {
			views.setViewVisibility(R.id.weather_widget_btn_refreshing,
					View.VISIBLE);
		} else {
			views.setViewVisibility(R.id.weather_widget_btn_refresh_btn,
					View.VISIBLE);
			// The refresh click intent is attached only when no load is running.
			PendingIntent pi = PendingIntent.getService(context, 0,
					new Intent(context, WidgetUpdateService.class),
					PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_mid_info, pi);
		}
	}

	private static void updateRightButton(Context context, RemoteViews views,
			WeatherForecastInfo weatherObj) {
		String boardInfo = iAutoUtil.getBoardInfo();
		// A null or empty board message falls back to today's car-wash index from the forecast.
		if (null == boardInfo || boardInfo.equals("")) {
			views.setTextViewText(R.id.widget_right_info,
					"洗车指数：" + weatherObj.getCarwashToday());
		} else {
			// A message longer than ten characters is cut to its first ten plus an ellipsis; for
			// example, a 15-character text keeps its first 10 characters.
			if (10 < boardInfo.length())
				boardInfo = boardInfo.substring(0, 10) + "...";
			views.setTextViewText(R.id.widget_right_info, boardInfo);
		}

	}

	/**
	 * Builds a drawable name from the digit prefix and the digit value; for example, NUM_TYPE_MIN2
	 * with 7 looks up weather_watch_min02_7 in this package. getIdentifier returns 0 when no such
	 * drawable exists.
	 */
	private static int getImageNumResId(Context context, int num, int type) {
		String res_prefix = null;
		if (type == NUM_TYPE_HOUR1) {
			res_prefix = "weather_watch_hour01_";
		} else if (NUM_TYPE_HOUR2 == type) {
			res_prefix = "weather_watch_hour02_";
		} else if (NUM_TYPE_MIN1 == type) {
			res_prefix = "weather_watch_min01_";
		} else if (NUM_TYPE_MIN2 == type) {
			res_prefix = "weather_watch_min02_";
		}
		return context.getResources().getIdentifier(
				res_prefix + num, "drawable", context.getPackageName());
	}
	
	/**
	 * Maps Time.weekDay (0 for Sunday through 6 for Saturday) to a short weekday label; any other
	 * value returns null.
	 */
	public static String getDayofWeek(int day) {
        String week = null;
        switch (day) {
        case 0: 
            week = "周日";
            break;
        case 1:
            week = "周一";
            break;
        case 2: 
            week = "周二";
            break;
        case 3:
            week = "周三";
            break;
        case 4: 
            week = "周四";
            break;
        case 5:
            week = "周五";
            break;
        case 6:
            week = "周六";
            break;
    	}
        return week;		
	}	
}
