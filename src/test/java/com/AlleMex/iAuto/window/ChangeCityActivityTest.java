/*
 * Checks the city picker that opens from the home screen's city label. The hot-city grid holds 32
 * names and is filtered by full pinyin, pinyin initials or Chinese name; an error line shows when
 * nothing matches. A picked city goes back as RESULT_OK to MainActivity, which then shows that
 * city's forecast and keeps it for the next start. Lifecycles are stepped by hand through
 * ActivityController in a device's order: home paused while the picker runs, the result delivered,
 * home resumed, the picker stopped. openPicker sets mHome and mOpen, so they are only read after
 * it has run.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest {
	/**
	 * Controller for the home screen that openPicker starts, so each test can resume and destroy
	 * it.
	 */
	private ActivityController<MainActivity> mHome;
	/**
	 * The start request for the picker, whose intent is matched when the result is handed back.
	 */
	private IntentForResult mOpen;

	@Test
	public void searchByPinyinInitialsOrNameAndPickRefreshesForecast() throws Exception {
		ActivityController<ChangeCityActivity> pick = openPicker();
		ActivityController<MainActivity> home = mHome;
		MainActivity main = home.get();
		ChangeCityActivity picker = pick.get();
		GridView grid = picker.findViewById(R.id.hot_city);
		EditText search = picker.findViewById(R.id.search_city_edit);
		// With an empty search, all 32 hot cities are shown.
		assertEquals(32, grid.getAdapter().getCount());
		search.setText("Shang");
		assertEquals(List.of("上海"), cities(grid));
		search.setText("sz");
		// "sz" matches the pinyin initials of two cities, listed in the grid's own order.
		assertEquals(List.of("苏州", "深圳"), cities(grid));
		search.setText("广");
		assertEquals(List.of("广州"), cities(grid));
		search.setText("xyz");
		assertEquals(List.of(), cities(grid));
		// With no match, the grid is empty and the error line appears; clearing the search hides
		// it again.
		assertEquals(View.VISIBLE, picker.findViewById(R.id.city_search_err_info).getVisibility());
		search.setText("");
		assertEquals(32, grid.getAdapter().getCount());
		assertEquals(View.GONE, picker.findViewById(R.id.city_search_err_info).getVisibility());

		search.setText("sh");
		// "sh" can match more than one city, so Shanghai's position is looked up in the filtered
		// list.
		int shanghai = cities(grid).indexOf("上海");
		grid.performItemClick(grid.getAdapter().getView(shanghai, null, grid), shanghai, shanghai);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		pick.pause();
		// The picker's result intent goes to the request that MainActivity made, as the system
		// would deliver it before resuming home.
		shadowOf(main).receiveResult(mOpen.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		home.resume();
		pick.stop().destroy();
		// The forecast is fetched asynchronously after the result arrives, so the test polls for
		// it.
		assertTrue(TestHost.waitFor(() -> text(main, R.id.today_weather).equals("阴")));
		assertEquals("上海", text(main, R.id.city));
		home.pause().stop().destroy();

		// The next start takes the city from the cached forecast, ahead of the 4S store's 北京.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("上海", text(home.get(), R.id.city));
		assertEquals("阴", text(home.get(), R.id.today_weather));
		home.pause().stop().destroy();
	}

	@Test
	public void hotCityFoundByPinyinGivesHomeItsWeather() throws Exception {
		ChangeCityActivity picker = openPicker().get();
		MainActivity main = mHome.get();
		GridView grid = picker.findViewById(R.id.hot_city);
		((EditText) picker.findViewById(R.id.search_city_edit)).setText("xian");
		assertEquals(List.of("西安"), cities(grid));
		// "xian" leaves one city, so position 0 is the one picked.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(main).receiveResult(mOpen.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		mHome.resume();
		assertTrue(TestHost.waitFor(() -> text(main, R.id.today_weather).equals("多云")));
		assertEquals("西安", text(main, R.id.city));
		mHome.pause().stop().destroy();
	}

	/** 京C66666's home with 北京's forecast, then the city picker that its city opens (mOpen). */
	private ActivityController<ChangeCityActivity> openPicker() throws Exception {
		TestHost.setUp(true);
		iAutoUtil.userChange(WebIF.UserVerify("京C66666"), true);
		mHome = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mHome.get();
		// The forecast for the user's first city is waited for, so any later change of forecast
		// comes from the picked city.
		assertTrue(TestHost.waitFor(() -> text(main, R.id.today_weather).equals("晴")));
		main.findViewById(R.id.city).performClick();
		mOpen = shadowOf(main).getNextStartedActivityForResult();
		// Home is paused as it would be when the picker comes to the front.
		mHome.pause();
		return Robolectric.buildActivity(ChangeCityActivity.class, mOpen.intent).setup();
	}

	/**
	 * Reads the adapter's current items as city names, in grid order, after any filtering.
	 */
	private static List<String> cities(GridView grid) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add((String) grid.getAdapter().getItem(i));
		}
		return names;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
