/*
 * Opens the emergency-call screen from home tab 3 for 京A12345. It checks the store name and help
 * phones, picks an insurer by list position, and checks the insurer's number and the insurer saved
 * in UserInfo. Both call buttons must start an ACTION_DIAL intent with a tel: number. open, select
 * and text are shared with AnnualCheckSettingTest.
 */
package com.AlleMex.iAuto.window;

import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.open;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.select;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmergencyCallActivityTest {

	@Test
	public void insurerAndHelpPhonesDial() throws Exception {
		TestHost.setUp(false);
		iAutoUtil.userChange(WebIF.UserVerify("京A12345"), true);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity call = open(main, R.id.top_tab3);
		// The insurance row starts hidden.
		assertEquals(View.GONE, call.findViewById(R.id.insurance_company_layout).getVisibility());
		// bj_audi_4s has two help phones.
		assertEquals("北京一汽奥迪4S店", text(call, R.id.emergency_factory_name));
		assertEquals("010-64001236", text(call, R.id.factory_call2));
		// With only two help phones, the third call button stays hidden.
		assertEquals(View.GONE, call.findViewById(R.id.factory_call_btn3).getVisibility());

		// Position 1 in the insurer list gives 中国平安 and 95511; the choice is saved at once.
		select(call, R.id.insurance_company_selector, 1);
		assertEquals("95511", text(call, R.id.insurance_call));
		assertEquals("中国平安", UserInfo.load().getInsuranceCompany());
		call.findViewById(R.id.insurance_call_button).performClick();
		assertEquals("tel:95511", dialled());
		call.findViewById(R.id.factory_call_btn2).performClick();
		assertEquals("tel:010-64001236", dialled());
	}

	private static String dialled() {
		// Takes the next intent started on the application, so each call checks only the intent
		// its own click started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		return intent.getDataString();
	}
}
