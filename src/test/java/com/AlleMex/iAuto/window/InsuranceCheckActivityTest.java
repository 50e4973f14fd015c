/*
 * Drives the insurance check screen under Robolectric. One test reaches the screen through the
 * home screen's choice flow, saves a traffic policy that runs out in ten days, and follows the
 * reminder back onto the home board and its dialog. The other submits half-filled forms to pin
 * down the order in which missing fields are reported. Both tests reuse AnnualCheckSettingTest's
 * static helpers to open screens, choose selector items and dates, read view texts and read the
 * latest dialog's message. TestHost.setUp(false) runs before each test.
 */
package com.AlleMex.iAuto.window;

import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.choice;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.message;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.open;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.pick;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.select;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InsuranceCheckActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(false);
	}

	@Test
	public void savedPolicyRemindsOnHomeBeforeExpiry() throws Exception {
		// Makes 京B54321 the current user, so UserInfo.load() after the submit returns the record
		// that the save wrote.
		iAutoUtil.userChange(WebIF.UserVerify("京B54321"), true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity insurance = open(choice(main), R.id.choice_btn_insurance_check);
		// The home screen stays paused while the policy is saved, so the resume() further down is
		// the step that brings the reminder onto the board.
		main.pause();
		select(insurance, R.id.traffic_insurance_selector, 1);
		// Started a year ago less ten days: it expires in ten days.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 10);
		start.add(Calendar.YEAR, -1);
		pick(insurance, R.id.traffic_insurance_valid_date, start);
		// Cloned because start has already been handed to pick(). Adding a year to expiry must
		// leave that date unchanged.
		Calendar expiry = (Calendar) start.clone();
		expiry.add(Calendar.YEAR, 1);
		// The screen's label uses a zero-padded year-month-day pattern. The home board below
		// formats the same expiry with an unpadded year/month/day pattern.
		assertEquals("本次保险失效日：" + new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()),
				text(insurance, R.id.traffic_insurance_expire_date));
		insurance.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("保存成功", message());
		assertEquals("中国平安", UserInfo.load().getTrafficInsurance());

		main.resume();
		String due = "您本年度交强险到期日为" + new SimpleDateFormat("yyyy年M月d日").format(expiry.getTime());
		assertEquals(due, text(main.get(), R.id.board_info));
		// The reminder appears twice, once as the board text and again as the message of the
		// latest dialog.
		assertEquals(due, message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the work queued by the positive button runs before the board's
		// visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Renewed today: the next expiry is a year away.
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.info_board_layout).getVisibility());
	}

	@Test
	public void checksGoInOrder() throws Exception {
		Calendar today = Calendar.getInstance();
		Activity a = Robolectric.buildActivity(InsuranceCheckActivity.class).setup().get();
		a.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("请选择保险公司", message());
		// With only the traffic company chosen, the traffic date is demanded first. A commercial
		// date alone does not satisfy that check, as the second submit shows.
		select(a, R.id.traffic_insurance_selector, 0);
		a.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("请选择交强险生效日期", message());
		pick(a, R.id.commercial_insurance_valid_date, today);
		a.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("请选择交强险生效日期", message());
		pick(a, R.id.traffic_insurance_valid_date, today);
		a.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("请选择商业险保险公司", message());

		// A fresh screen starts the commercial-first path with empty fields. Once the traffic date
		// is set, the missing traffic company is reported ahead of the commercial date, which is
		// still missing.
		a = Robolectric.buildActivity(InsuranceCheckActivity.class).setup().get();
		select(a, R.id.commercial_insurance_selector, 0);
		a.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("请选择商业险生效日期", message());
		pick(a, R.id.traffic_insurance_valid_date, today);
		a.findViewById(R.id.insurance_btn_submit).performClick();
		assertEquals("请选择交强险保险公司", message());
	}
}
