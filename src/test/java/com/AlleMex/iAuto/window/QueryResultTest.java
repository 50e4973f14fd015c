/*
 * Exercises the nearby-place search. A place kind is chosen from the home screen or from
 * ChoiceActivity2, a simulated GPS fix is fed through the shadow location manager, and the test
 * waits until the result list gets its place adapter. The tests then check distance order, merging
 * of duplicate gas stations, the empty and no-fix messages, and the route map of a picked place.
 * search() and fix() must run in that order: the screen is started first, so its location session
 * receives the fix. tearDown stops the session after every test.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.adapter.PoiByBaiduAdapter;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.location.LocRefresh;
import com.AlleMex.iAuto.webservice.BaiduApi;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

/** Nearby places: the search around the user's fix, its list, and the map of a place. */
@RunWith(RobolectricTestRunner.class)
public class QueryResultTest {
	/**
	 * Shadow of the system location manager. fix() simulates locations through it.
	 */
	private ShadowLocationManager mLocations;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(false);
		mLocations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		// The GPS provider is enabled so that the screens' location requests receive the simulated
		// fixes.
		mLocations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Stops the session through LocRefresh.instance() after every test, whether or not the test
	 * left its screen.
	 */
	@After
	public void tearDown() {
		// Leaving the screens ends the location session.
		LocRefresh.instance().stop();
	}

	@Test
	public void gasStationsFromHomeAreSortedWithTheDuplicateMerged() throws Exception {
		// The home screen's second top tab starts the gas station search that search() then
		// builds.
		home().findViewById(R.id.top_tab2).performClick();
		QueryResult screen = search(TestHost.nextActivity(), 39.9087, 116.3975);

		assertEquals("北京市东城区东长安街1号", ((TextView) screen.findViewById(R.id.cur_loc_addr)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_result_tip).getVisibility());
		// 中石化加油站 lies 34 m from 中国石化崇文门加油站: the longer name stays; 中关村 is out of range.
		assertEquals("中国石化崇文门加油站 约1.3公里|中国石油北海加油站 约1.7公里|中国石化广渠门内加油站 约2.5公里|",
				rows(screen));
	}

	@Test
	public void parkingThroughChoiceActivity2IsListedUnmerged() throws Exception {
		// The second bottom tab opens ChoiceActivity2, which is built from the started intent.
		home().findViewById(R.id.bottom_tab2).performClick();
		ChoiceActivity2 choice = Robolectric.buildActivity(ChoiceActivity2.class, TestHost.nextActivity())
				.setup().get();
		choice.findViewById(R.id.choice_btn_carstop).performClick();
		QueryResult screen = search(TestHost.nextActivity(), 39.9087, 116.3975);

		// Only gas stations are merged: the parking places keep their own names.
		assertEquals("东方广场地下停车场 约213米|前门公共停车场 约1.5公里|", rows(screen));
	}

	@Test
	public void aCarWashPlaceOpensRoutePlan() throws Exception {
		ChoiceActivity2 choice = Robolectric.buildActivity(ChoiceActivity2.class).setup().get();
		choice.findViewById(R.id.choice_btn_carwash).performClick();
		QueryResult screen = search(TestHost.nextActivity(), 39.9087, 116.3975);
		ListView list = (ListView) screen.findViewById(R.id.result_list);
		// The item at position 1 is read before the click so the expected map centre can be
		// derived from it.
		BaiduApi.PoiInfo place = (BaiduApi.PoiInfo) list.getAdapter().getItem(1);
		list.performItemClick(null, 1, 1);

		ActivityController<RoutePlan> map = Robolectric.buildActivity(RoutePlan.class, TestHost.nextActivity()).setup();
		MapView view = (MapView) map.get().findViewById(R.id.bmapView);
		// The map stores degrees times 1E6 as integers, with the cast truncating the result. The
		// user's fix of 39.9087 becomes 39908700, as checked below.
		assertEquals((int) (place.lat * 1E6), view.getMapCenter().getLatitudeE6());
		assertEquals((int) (place.lng * 1E6), view.getMapCenter().getLongitudeE6());
		assertEquals("崇文门汽车美容洗车店", place.name);
		// 1.3 km away: zoom level 13.
		assertEquals(13, view.getZoomLevel());
		// Takes the overlay at index 1 as the user's location mark.
		MyLocationOverlay me = (MyLocationOverlay) view.getOverlays().get(1);
		assertPoint(39908700, 116397500, me.getMyLocation());
		// Location updates move the user's mark while the map is shown, not once it is paused.
		fix(39.9100, 116.4000);
		// The update arrives asynchronously, so the test polls until the mark reaches 39.9100,
		// which is 39910000 in E6.
		assertTrue(TestHost.waitFor(() -> me.getMyLocation().getLatitudeE6() == 39910000));
		map.pause();
		fix(39.9200, 116.4000);
		// Drains the main looper so that any update posted for the second fix would already have
		// run. The mark staying at 39910000 proves the paused map ignored it.
		shadowOf(Looper.getMainLooper()).idle();
		assertPoint(39910000, 116400000, me.getMyLocation());
	}

	@Test
	public void nothingInRangeShowsTheSearchMessage() throws Exception {
		ChoiceActivity2 choice = Robolectric.buildActivity(ChoiceActivity2.class).setup().get();
		choice.findViewById(R.id.choice_btn_carstop).performClick();
		// Coordinates with no parking place in range. The tip is hidden and the only row carries
		// the message.
		QueryResult screen = search(TestHost.nextActivity(), 31.2300, 121.4750);

		assertEquals(View.GONE, screen.findViewById(R.id.search_result_tip).getVisibility());
		ListAdapter list = ((ListView) screen.findViewById(R.id.result_list)).getAdapter();
		assertEquals("未找到搜索结果，请扩大您的搜索范围重新搜索", text(list.getView(0, null, null), R.id.gas_station_err_info));
	}

	@Test
	public void noFixShowsLocateFailed() throws Exception {
		Bundle gas = new Bundle();
		gas.putInt("QUERY_TYPE", 1);
		// Built straight from an intent with QUERY_TYPE set. fix() is never called, so no location
		// arrives.
		QueryResult screen = Robolectric.buildActivity(QueryResult.class, new Intent().putExtras(gas))
				.setup().get();
		// The location session gives up after 12 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		ListAdapter list = ((ListView) screen.findViewById(R.id.result_list)).getAdapter();
		assertEquals("定位失败！", text(list.getView(0, null, null), R.id.loading_info));
	}

	private MainActivity home() {
		// The home screen reads the stored user, so a user is saved before the screen is built.
		new UserInfo("京A12345").save();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Starts the result screen of the intent, gives it a GPS fix and waits for its list of places. */
	private QueryResult search(Intent intent, double lat, double lng) throws Exception {
		// The screen is built before fix(), so its location session is already listening when the
		// fix arrives.
		QueryResult screen = Robolectric.buildActivity(QueryResult.class, intent).setup().get();
		fix(lat, lng);
		ListView list = (ListView) screen.findViewById(R.id.result_list);
		// Polls until the adapter becomes a PoiByBaiduAdapter, which replaces the loading rows
		// that the screen shows first.
		assertTrue(TestHost.waitFor(() -> list.getAdapter() instanceof PoiByBaiduAdapter));
		return screen;
	}

	private void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		mLocations.simulateLocation(fix);
	}

	/** Each place's name and distance as the list shows them. */
	private static String rows(QueryResult screen) {
		ListAdapter list = ((ListView) screen.findViewById(R.id.result_list)).getAdapter();
		StringBuilder s = new StringBuilder();
		// Each row adds "name distance|". A single place at 213 m therefore gives "name 约213米|".
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getView(i, null, null);
			s.append(text(row, R.id.station_name)).append(' ').append(text(row, R.id.station_distance)).append('|');
		}
		return s.toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Compares a GeoPoint's E6 latitude and longitude with the expected integers.
	 */
	private static void assertPoint(int latE6, int lngE6, GeoPoint p) {
		assertEquals(latE6, p.getLatitudeE6());
		assertEquals(lngE6, p.getLongitudeE6());
	}
}
