/*
 * Places a WeatherWidget through the AppWidgetManager shadow and reads its rendered views back by
 * id to check what its services and saved data draw. setUp saves a user and creates the widget,
 * which queues the services started by onUpdate. Tests drain that queue with nextService, run
 * services themselves (with buildService, or with handle for IntentServices) and inspect views
 * through view, text and image. Images are compared by the resource id their drawable was created
 * from, and clock digits are looked up by drawable name. Thread counts by name check that worker
 * threads end.
 */
package com.AlleMex.iAuto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.service.UpdateService;
import com.AlleMex.iAuto.util.WeatherUtil;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
	/**
	 * Thread name that threads() counts to check that the service's worker thread is gone after
	 * destroy.
	 */
	private static final String SERVICE_THREAD = "com.allemex.iauto.service.widgetcommandservice";
	private final Application mApp = RuntimeEnvironment.getApplication();
	private AppWidgetManager mManager;
	/**
	 * Id returned by createWidget; view() reads this widget's views.
	 */
	private int mId;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(false);
		new UserInfo("京C66666").save();
		mManager = AppWidgetManager.getInstance(mApp);
		// placing the widget runs WeatherWidget.onUpdate
		mId = shadowOf(mManager).createWidget(WeatherWidget.class, R.layout.widget);
	}

	@Test
	public void loadingThenClockWeatherRestrictionAndBoard() throws Exception {
		// onUpdate starts TimeUpdateService first and UpdateService second; each nextService call
		// takes the next one.
		assertEquals(TimeUpdateService.class.getName(), nextService().getComponent().getClassName());
		assertEquals(UpdateService.class.getName(), nextService().getComponent().getClassName());
		// Monday 2027-12-27 07:45 (sys.db has the days of 2026 and 2027): plates ending in 1 or 6 are restricted in 北京
		Calendar day = Calendar.getInstance();
		day.set(2027, Calendar.DECEMBER, 27, 7, 45, 0);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());

		// No forecast is saved yet, so the loading layout shows and the weather layout is gone.
		Robolectric.buildService(TimeUpdateService.class).create().startCommand(0, 1);
		assertEquals(View.VISIBLE, view(R.id.weather_widget_loading_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.weather_widget_layout).getVisibility());

		// saving a forecast redraws the widget
		iAutoUtil.fetchWeather("北京", true).save();
		assertEquals(View.VISIBLE, view(R.id.weather_widget_layout).getVisibility());
		// 07:45 gives the digit drawables 0 and 7 for the hour and 4 and 5 for the minute.
		assertEquals(digit("hour01_0"), image(R.id.weather_large_clock_hour_1));
		assertEquals(digit("hour02_7"), image(R.id.weather_large_clock_hour_2));
		assertEquals(digit("min01_4"), image(R.id.weather_large_clock_min_1));
		assertEquals(digit("min02_5"), image(R.id.weather_large_clock_min_2));
		assertEquals("2027-12-27 周一", text(R.id.widget_cur_date));
		assertEquals("北京", text(R.id.widget_city_name));
		assertEquals("4℃~-6℃", text(R.id.widget_cur_temp));
		assertEquals("晴 西北风3级", text(R.id.widget_cur_weather));
		assertEquals(WeatherUtil.getWidgetWeatherBg("0"), image(R.id.weather_widget_bg));
		// The plate ends in 6, which is restricted on this day.
		assertEquals("今日限行1/6", text(R.id.widget_left_btn_car_restrict));
		assertEquals("洗车指数：适宜", text(R.id.widget_right_info));

		// the minute tick redraws the clock; the board text is cut at ten characters
		AnnualCheckInfo annual = AnnualCheckInfo.getInstance();
		// The check is due tomorrow (86,400,000 ms ahead). Its remark is longer than ten
		// characters, so the board shows the first ten, "车辆年审：请于本月底", followed by "...".
		annual.nextCarCheckDateBegin = annual.nextCarCheckDateEnd = new Date(System.currentTimeMillis() + 86400000L);
		annual.carCheckremark = "车辆年审：请于本月底前到车管所办理";
		annual.save();
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis() + 60000);
		mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// The main looper is idled so the TIME_TICK receiver runs before the clock is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(digit("min02_6"), image(R.id.weather_large_clock_min_2));
		assertEquals("车辆年审：请于本月底...", text(R.id.widget_right_info));

		// tapping the restriction hides it for today: the plate shows instead
		view(R.id.widget_btn_left).performClick();
		Intent tap = nextService();
		assertEquals(WidgetLeftBtnService.class.getName(), tap.getComponent().getClassName());
		// Running the queued WidgetLeftBtnService is what changes the button text.
		handle(WidgetLeftBtnService.class, tap);
		assertEquals("京C66666", text(R.id.widget_left_btn_car_restrict));
	}

	@Test
	public void refreshShowsTheSpinnerThenTheFetchedWeather() throws Exception {
		// An old forecast with only a city and image code "0"; the refresh button shows for it.
		WeatherForecastInfo old = new WeatherForecastInfo();
		old.setCityName("上海");
		old.setImageToday("0");
		old.save();
		assertEquals(View.VISIBLE, view(R.id.weather_widget_btn_refresh_btn).getVisibility());
		view(R.id.widget_mid_info).performClick();
		nextService(); // the two services onUpdate started
		nextService();
		Intent tap = nextService();
		assertEquals(WidgetUpdateService.class.getName(), tap.getComponent().getClassName());
		// Baseline counts taken before the service starts, so later checks compare against threads
		// that were already there.
		long fetchThreads = threads("updateWeather"), serviceThreads = threads(SERVICE_THREAD);
		ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class, tap).create().startCommand(0, 1);
		// The fetch's answer waits for the main looper, so the spinner stays until it is idled.
		for (int i = 0; i < 100 && view(R.id.weather_widget_btn_refreshing).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(100);
		}
		assertEquals(View.VISIBLE, view(R.id.weather_widget_btn_refreshing).getVisibility());
		assertEquals(View.GONE, view(R.id.weather_widget_btn_refresh_btn).getVisibility());
		// The refresh button coming back marks the end of the fetch. By then the fetched weather
		// is drawn and the saved stamp is nonzero.
		assertTrue(TestHost.waitFor(() -> view(R.id.weather_widget_btn_refresh_btn).getVisibility() == View.VISIBLE));
		assertEquals("阴 东南风3级", text(R.id.widget_cur_weather));
		assertTrue(WeatherForecastInfo.load().getTimeStamp() > 0);
		// neither the fetch's thread nor, once destroyed, the service's thread stays behind
		assertTrue(TestHost.waitFor(() -> shadowOf(service.get()).isStoppedBySelf()));
		assertTrue(TestHost.waitFor(() -> threads("updateWeather") == fetchThreads));
		// The service thread is expected to end only after destroy, so its count is checked after
		// this call.
		service.destroy();
		assertTrue(TestHost.waitFor(() -> threads(SERVICE_THREAD) == serviceThreads));

		// WidgetCommonService steps today's weather to the next of the 32 codes
		handle(WidgetCommonService.class, new Intent(mApp, WidgetCommonService.class));
		int code = Integer.parseInt(WeatherForecastInfo.load().getImageToday());
		handle(WidgetCommonService.class, new Intent(mApp, WidgetCommonService.class));
		int next = Integer.parseInt(WeatherForecastInfo.load().getImageToday());
		// The second run moves one code on from the first, wrapping at 32: for example, 31 becomes
		// 0.
		assertEquals((code + 1) % 32, next);
		assertEquals(WidgetCommonService.weatherNames[next], WeatherForecastInfo.load().getWeatherToday());
		assertEquals(WeatherUtil.getWidgetWeatherBg("" + next), image(R.id.weather_widget_bg));
	}

	@Test
	public void refreshBeforeAnyForecastEndsAndClearsTheSpinner() throws Exception {
		// Started with no intent extras and no forecast saved, the service must still stop itself.
		WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1).get();
		assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
		// the forecast saved later shows the refresh button, not the spinner
		iAutoUtil.fetchWeather("北京", true).save();
		assertEquals(View.VISIBLE, view(R.id.weather_widget_btn_refresh_btn).getVisibility());
	}

	/** Runs an IntentService for one intent and waits until it has stopped itself. */
	private static void handle(Class<? extends IntentService> service, Intent intent) throws Exception {
		final IntentService s = Robolectric.buildIntentService(service, intent).create().startCommand(0, 1).get();
		assertTrue(TestHost.waitFor(() -> shadowOf(s).isStoppedBySelf()));
	}

	/** Live threads of the given name. */
	private static long threads(String name) {
		// Counts every live thread whose name matches exactly.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
	}

	private Intent nextService() {
		return shadowOf(mApp).getNextStartedService();
	}

	private View view(int id) {
		return shadowOf(mManager).getViewFor(mId).findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int image(int id) {
		// The resource id the ImageView's drawable was created from, comparable with R ids and
		// with digit().
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	private int digit(String name) {
		// For example, "hour01_0" looks up weather_watch_hour01_0; getIdentifier returns 0 when
		// there is no such drawable.
		return mApp.getResources().getIdentifier("weather_watch_" + name, "drawable", mApp.getPackageName());
	}
}
