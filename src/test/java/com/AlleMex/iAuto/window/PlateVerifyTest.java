/*
 * Enters a plate on the verify screen and submits it. The test checks that the verified user and
 * its 4S store are stored, and that the home screen opened next shows the plate and the store's
 * name.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlateVerifyTest {

	@Test
	public void verifiedPlateStoresUserAnd4SAndOpensHome() throws Exception {
		TestHost.setUp(true);
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		((CarPlateEdit) verify.findViewById(R.id.verify_car_plate)).setText("京A12345");
		verify.findViewById(R.id.verify_submit_btn).performClick();
		// The intent started by the submit is checked for its target and then reused to build the
		// home screen.
		Intent next = TestHost.nextActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The stored user holds the store key, while FactoryInfo holds the store's details, such
		// as its phone number.
		assertEquals("bj_audi_4s", UserInfo.load().getFactoryName());
		FactoryInfo factory = FactoryInfo.load();
		assertEquals("010-64001234", factory.getPhone());

		MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("京A12345", ((TextView) home.findViewById(R.id.main_carnum)).getText().toString());
		assertEquals("北京一汽奥迪4S店", ((TextView) home.findViewById(R.id.factory_name)).getText().toString());
	}
}
