/*
 * Calls BaiduApi.geoCoder on a fixed coordinate and waits for its callback. It checks that the
 * callback gets back the same MyLocation it was given, with city, district and address filled in
 * and the city without a trailing 市.
 */
package com.AlleMex.iAuto.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.location.MyLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaiduApiTest {

	@Test
	public void reverseGeocodeFillsTheCityWithoutShi() throws Exception {
		TestHost.setUp(false);
		MyLocation fix = new MyLocation();
		fix.setLatitude(31.2300);
		fix.setLongitude(121.4750);
		// A one-element array lets the lambda store the result for the polling below.
		final MyLocation[] answer = new MyLocation[1];
		BaiduApi.geoCoder(fix, (result, errorMsg) -> answer[0] = result);
		assertTrue(TestHost.waitFor(() -> answer[0] != null));

		// The caller's own location comes back with the address filled in.
		assertSame(fix, answer[0]);
		assertEquals("上海", fix.getCity());
		assertEquals("黄浦区", fix.getDistrict());
		assertEquals("上海市黄浦区南京东路300号", fix.getRealAddress());
	}
}
