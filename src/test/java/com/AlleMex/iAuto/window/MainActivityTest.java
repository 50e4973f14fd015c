/*
 * Checks the home screen: the stored user's plate and 4S name, the unread count, today's weather
 * with the next two days' forecast, the board text, and the one-popup-per-refresh rule. It also
 * checks how the weather falls back across its three sources, and that a new city whose forecast
 * fails clears the old city's weather. setUp keeps the stub server that TestHost returns, so tests
 * can make request paths fail. Every test starts as user 京C66666.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import iauto.server.StubServer;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Returned by TestHost.setUp(true). Its fail(...) takes request paths, and the tests use it to
	 * make weather sources fail.
	 */
	private StubServer mServer;

	@Before
	public void setUp() throws Exception {
		mServer = TestHost.setUp(true);
		// 京C66666: customer of bj_vw_4s (北京, no discount text), due for maintenance
		iAutoUtil.userChange(WebIF.UserVerify("京C66666"), true);
	}

	@Test
	public void homeShowsUserWeatherBoardAndOnePopupAtATime() throws Exception {
		// what UpdateService brings in: messages and the maintenance remind
		UserInfo user = UserInfo.load();
		WebIF.UpdateMovement(user, null).update();
		WebIF.getMaintainRemind(user).save();

		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = home.get();
		// Weather arrives asynchronously. The asserts that follow rely on the whole forecast being
		// on screen once today's weather text has appeared.
		assertTrue(TestHost.waitFor(() -> text(a, R.id.today_weather).equals("晴")));
		assertEquals("京C66666", text(a, R.id.main_carnum));
		assertEquals("北京一汽大众4S店", text(a, R.id.factory_name));
		assertEquals(View.VISIBLE, a.findViewById(R.id.msg_unread_layout).getVisibility());
		assertEquals("1", text(a, R.id.msg_unreadnum));
		assertEquals("北京", text(a, R.id.city));
		assertEquals(BaseActivity.WEEKMONTHDAY_FORMAT.format(new Date()), text(a, R.id.today_date));
		// Four views are joined with spaces so that one assert covers all of them.
		assertEquals("4℃~-6℃ 西北风3级 紫外线指数：弱 洗车指数：适宜", text(a, R.id.today_temp) + " "
				+ text(a, R.id.today_wind) + " " + text(a, R.id.today_uv) + " " + text(a, R.id.weather_car_wash));
		assertEquals("多云 3℃~-5℃ 小雪 0℃~-8℃", text(a, R.id.oneday_weather) + " " + text(a, R.id.oneday_temp)
				+ " " + text(a, R.id.twoday_weather) + " " + text(a, R.id.twoday_temp));
		// Compares resource IDs through icon(), which reads the ID that each background drawable
		// was created from.
		assertEquals(R.drawable.weather_0, icon(a, R.id.weather_icon));
		assertEquals(R.drawable.weather_1, icon(a, R.id.oneday_weather_icon));
		assertEquals(R.drawable.weather_14, icon(a, R.id.twoday_weather_icon));
		assertEquals("您的爱车该保养了", text(a, R.id.board_info));

		// The 4S store's popup has the first turn (its discount is empty, so nothing shows); the
		// remind has the next refresh, and then nothing is left to pop.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Each pause/resume pair is one refresh, and each refresh may pop at most one pending
		// dialog.
		home.pause().resume();
		AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的爱车已行驶约15000公里，距上次保养已满半年，建议近期到店保养。",
				shadowOf(remind).getMessage().toString());
		remind.dismiss();
		home.pause().resume();
		// A further refresh leaves the dismissed reminder as the latest dialog, which proves no
		// new popup was shown.
		assertEquals(remind, ShadowAlertDialog.getLatestAlertDialog());
		home.pause().stop().destroy();
	}

	@Test
	public void weatherComesFromEachSourceAloneInUpdateWeatherTasksOrder() throws Exception {
		// Request paths that the stub server serves for the three weather sources.
		String china = "/data/", backend = "/service1.svc/Weather", google = "/ig/api";
		// the failing sources, and the UV text of the forecast then shown (Google's has none)
		String[][] cases = {{backend, google, "弱"}, {china, google, "弱"}, {china, backend, ""},
				{china, "弱"}, {china, backend, google, null}};
		for (String[] c : cases) {
			// Clears the cached forecast so each case fetches again instead of showing the
			// previous case's data.
			WeatherForecastInfo.clear();
			// Arrays.copyOf drops the last element, which leaves only the paths.
			mServer.fail(Arrays.copyOf(c, c.length - 1));
			ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity a = home.get();
			String uv = c[c.length - 1];
			if (uv != null) {
				assertTrue(c[0], TestHost.waitFor(() -> text(a, R.id.today_uv).equals("紫外线指数：" + uv)));
				assertEquals("晴", text(a, R.id.today_weather));
				assertEquals(R.drawable.weather_0, icon(a, R.id.weather_icon));
			} else {
				// When every source fails, a failure dialog appears and the icon falls back to
				// weather_na.
				assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
				assertEquals("获取天气失败！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
				assertEquals(R.drawable.weather_na, icon(a, R.id.weather_icon));
			}
			home.pause().stop().destroy();
		}
	}

	@Test
	public void newCityWithoutForecastKeepsNoneOfTheOldCitysWeather() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = home.get();
		// Waits for the first city's forecast so that the blank check at the end proves the
		// forecast was removed.
		assertTrue(TestHost.waitFor(() -> text(a, R.id.today_temp).equals("4℃~-6℃")));
		// All three sources fail before the new city is chosen.
		mServer.fail("/data/", "/service1.svc/Weather", "/ig/api");
		a.findViewById(R.id.city).performClick();
		// Answers the request that the city click started, as the city chooser would, with 上海 in
		// the result extra.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("CITY_CHOOSER_SELECTED_CITY", "上海"));
		assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals("上海", text(a, R.id.city));
		// An empty concatenation means both the temperature text and the weather text were
		// cleared.
		assertEquals("", text(a, R.id.today_temp) + text(a, R.id.today_weather));
		home.pause().stop().destroy();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a, int id) {
		// The resource ID that the view's background drawable was created from.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
