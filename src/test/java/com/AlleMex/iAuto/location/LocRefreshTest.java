package com.AlleMex.iAuto.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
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
		shadowOf(mLocationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TextView city = home.get().findViewById(R.id.city);
		TextView weather = home.get().findViewById(R.id.today_weather);
		assertEquals("定位中..", city.getText().toString());

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.908);
		fix.setLongitude(116.397);
		fix.setAccuracy(50);
		fix.setTime(System.currentTimeMillis());
		shadowOf(mLocationManager).simulateLocation(fix);
		assertTrue(TestHost.waitFor(() -> weather.getText().toString().equals("晴")));
		assertEquals("北京", city.getText().toString());
		home.pause().stop().destroy();
	}

	@Test
	public void noFixShowsLocateFailedAfterTheTimeout() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		TextView city = home.get().findViewById(R.id.city);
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
		assertTrue(TestHost.waitFor(() -> !got.isEmpty()));
		assertEquals("北京", got.get(0).getCity());
		assertEquals("cell", got.get(0).getSource());
		LocRefresh.instance().stop();
	}
}
