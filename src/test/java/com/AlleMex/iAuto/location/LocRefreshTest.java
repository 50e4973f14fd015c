/*
 * Tests the location pipeline against the test server. System fixes and cell towers must reach the
 * home screen and the listeners with a resolved city, and no fix must time out into 定位失败. Near
 * fixes must reuse stored addresses, and a LocRefresh session must end once all three sources have
 * reported. Each test starts from fresh location singletons and a user bound to 京B54321, then
 * turns on only the providers it needs.
 */
package com.AlleMex.iAuto.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;
import com.AlleMex.iAuto.window.MainActivity;

import java.time.Duration;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocRefreshTest {
	/**
	 * Taken from the LocationHandler instance, so the shadow settings apply to the manager the app
	 * itself uses.
	 */
	private LocationManager mLocationManager;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		// 京B54321 has no 4S store: the home screen's city can only come from locating.
		iAutoUtil.userChange(WebIF.UserVerify("京B54321"), true);
		mLocationManager = LocationHandler.Instance().getLocationManager();
		// Robolectric enables gps by default; no system provider is on unless a test turns it on.
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
	}

	@Test
	public void systemFixFillsHomeCityAndItsWeather() throws Exception {
		// Only the network provider is on, so the only fix the home screen can get is the one
		// simulated below.
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TextView city = home.get().findViewById(R.id.city);
		TextView weather = home.get().findViewById(R.id.today_weather);
		// Before any fix arrives, the city shows the locating text.
		assertEquals("定位中..", city.getText().toString());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.908);
		fix.setLongitude(116.397);
		// Beijing coordinates with 50 m accuracy, stamped with the current time.
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		shadowOf(mLocationManager).simulateLocation(fix);
		// Waits up to 10 s for the weather to show 晴, and only then checks the city.
		assertTrue(TestHost.waitFor(() -> weather.getText().toString().equals("晴")));
		assertEquals("北京", city.getText().toString());
		// Finishes the lifecycle so the activity does not outlive the test.
		home.pause().stop().destroy();
	}

	@Test
	public void noFixShowsLocateFailedAfterTheTimeout() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TextView city = home.get().findViewById(R.id.city);
		// No provider is on: after 11 s of looper time the city still shows the locating text, and
		// 1 s later it shows the failure, so the timeout falls between 11 and 12 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("定位中..", city.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("定位失败", city.getText().toString());
		home.pause().stop().destroy();
	}

	@Test
	public void cellFixReachesListenersWithCity() throws Exception {
		TelephonyManager phone = LocationHandler.Instance().getTelephonyManager();
		GsmCellLocation cell = new GsmCellLocation();
		// GSM cell with LAC 1234 and CID 4321, and operator string 46000, which the server
		// resolves to 北京.
		cell.setLacAndCid(1234, 4321);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("46000");
		final List<MyLocation> got = new Vector<MyLocation>();
		LocRefresh.instance().start(new OnGetLocationListener() {
			@Override
			public void onLocationUpdated(MyLocation location) {
			}

			@Override
			public void onAddressUpdated(MyLocation location) {
				got.add(location);
			}
		}, true);
		// Only onAddressUpdated records anything, so the wait ends once a city has been resolved.
		assertTrue(TestHost.waitFor(() -> !got.isEmpty()));
		assertEquals("北京", got.get(0).getCity());
		// The source marks the result as coming from the cell lookup rather than from a system
		// provider.
		assertEquals("cell", got.get(0).getSource());
		// Stopped explicitly so the session does not carry on past the test.
		LocRefresh.instance().stop();
	}

	@Test
	public void cdmaCellOnEvdoRevAReachesListeners() throws Exception {
		TelephonyManager phone = LocationHandler.Instance().getTelephonyManager();
		CdmaCellLocation cell = new CdmaCellLocation();
		// base station 4321, network 1234: the stand-in places them in Beijing
		cell.setCellLocationData(4321, 0, 0, 13824, 1234);
		shadowOf(phone).setCellLocation(cell);
		// The EVDO_A network type, together with the CDMA cell location and operator 46003, sends
		// the lookup down the CDMA path.
		shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
		shadowOf(phone).setNetworkOperator("46003");
		final List<MyLocation> got = new Vector<MyLocation>();
		// Drives LocationHandler directly, with no LocRefresh session.
		LocationHandler.Instance().setOnGetLocationListener(recorder(got));
		LocationHandler.Instance().updateLocation();
		assertTrue(TestHost.waitFor(() -> !got.isEmpty()));
		assertEquals("北京", got.get(0).getCity());
	}

	@Test
	public void nearFixReusesTheNewestAddressOfItsProvider() throws Exception {
		final List<MyLocation> got = new Vector<MyLocation>();
		LocationHandler.Instance().setOnGetLocationListener(recorder(got));
		// Beijing, then Shanghai, then 45 m from that Shanghai fix
		for (double[] p : new double[][] { { 39.908, 116.397 }, { 31.230, 121.473 }, { 31.2304, 121.473 } }) {
			// A new parser is built for each fix, all sharing the handler, and each round waits
			// for one more address before the next fix.
			new AddressParser(LocationHandler.Instance()).onLocationUpdated(fix("network", p[0], p[1]));
			final int n = got.size();
			assertTrue(TestHost.waitFor(() -> got.size() > n));
		}
		// assertSame checks identity, so the near fix must get the very object stored for the
		// Shanghai fix.
		assertSame(got.get(1), got.get(2));
	}

	@Test
	public void sessionAfterAllThreeSourcesRunsItsOwnCourse() throws Exception {
		LocRefresh refresh = LocRefresh.instance();
		refresh.start(recorder(new Vector<MyLocation>()), true);
		// Five seconds after the start, gps, network and cell all report a Beijing address
		// straight to the handler, and after idling the session has stopped working.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		for (String source : new String[] { "gps", "network", "cell" }) {
			LocationHandler.Instance().onAddressUpdated(fix(source, 39.908, 116.397));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(refresh.isWorking);

		// A new start with only gps reporting keeps the session working.
		refresh.start(recorder(new Vector<MyLocation>()), true);
		LocationHandler.Instance().onAddressUpdated(fix("gps", 39.908, 116.397));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refresh.isWorking);
		// 13 s after the first start: only the second start's timeout counts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertTrue(refresh.isWorking);
		// The session is still running, so it is stopped here.
		refresh.stop();
	}

	/**
	 * Builds a fix whose source and provider name are both the given string (gps, network or cell)
	 * and whose time is now.
	 */
	private static MyLocation fix(String source, double lat, double lng) {
		MyLocation l = new MyLocation();
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setSource(source);
		l.setProviderName(source);
		l.setGenerateTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * The listener ignores raw fixes and adds only resolved addresses to the given list; the tests
	 * pass Vectors, which are synchronized.
	 */
	private static OnGetLocationListener recorder(final List<MyLocation> got) {
		return new OnGetLocationListener() {
			@Override
			public void onLocationUpdated(MyLocation location) {
			}

			@Override
			public void onAddressUpdated(MyLocation location) {
				got.add(location);
			}
		};
	}
}
