/*
 * Walks the annual car and licence check screens as a user would. The path goes from
 * MainActivity's tab to ChoiceActivity, into AnnualCheckSetting, through TimePickerActivity for
 * dates, and back to the home board and its popup. Robolectric only records started activities, so
 * choice, open and pick take each recorded Intent and build the target activity from it. For the
 * picker, pick also hands the result back with receiveResult. Dialog texts come from the latest
 * AlertDialog through message, so each assert reads what the last tap showed.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.customcomponent.WheelView;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnualCheckSettingTest {

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(false);
	}

	@Test
	public void carCheckMonthRemindsOnHomeUntilDone() throws Exception {
		// Makes the verified user for this plate the current one before the home screen is built.
		iAutoUtil.userChange(WebIF.UserVerify("京B54321"), true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity setting = open(choice(main), R.id.choice_btn_car_check);
		// Paused while the setting screen is used and resumed after saving, as when returning
		// home; the board and popup are read after the resume.
		main.pause();
		// Registered this month two years ago: the check is due this month.
		Calendar reg = Calendar.getInstance();
		// Registered in this month two years ago, so the two-yearly check falls in the current
		// month.
		reg.add(Calendar.YEAR, -2);
		pick(setting, R.id.annual_car_regdate, reg);
		assertEquals("下次年审日期：" + new SimpleDateFormat("yyyy-MM").format(new Date()), text(setting, R.id.car_next_check_date));
		setting.findViewById(R.id.annual_btn_submit).performClick();
		assertEquals("保存成功", message());

		main.resume();
		String due = "您的下次机动车年审时间为" + new SimpleDateFormat("yyyy年M月").format(new Date());
		assertEquals(due, text(main.get(), R.id.board_info));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(due + "，请于当月底前前往当地交管所进行年审。", message());
		// It pops up once only.
		main.pause().resume();
		assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs work posted by the button. After that the board is hidden and the next check
		// is two years after this one, in the registration year plus 4.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.info_board_layout).getVisibility());
		Calendar next = Calendar.getInstance();
		next.setTime(AnnualCheckInfo.getInstance().nextCarCheckDateEnd);
		assertEquals(reg.get(Calendar.YEAR) + 4, next.get(Calendar.YEAR));
	}

	@Test
	public void licenceCheckDateRemindsOnHomeUntilDone() throws Exception {
		iAutoUtil.userChange(WebIF.UserVerify("京B54321"), true);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Activity setting = open(choice(main), R.id.choice_btn_license_check);
		main.pause();
		// Entry 4 of the type list is the one saved as "B1照", with a two-year cycle.
		select(setting, R.id.license_type_selector, 4);
		assertEquals("审验周期：每2年一次", text(setting, R.id.license_type_desc));
		// B1 is checked every two years: last checked so that the next one is ten days away.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DAY_OF_MONTH, 10);
		last.add(Calendar.YEAR, -2);
		pick(setting, R.id.annual_license_lastcheckdate, last);
		Calendar next = (Calendar) last.clone();
		next.add(Calendar.YEAR, 2);
		assertEquals("下次年审日期：" + new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()),
				text(setting, R.id.license_next_check_date));
		setting.findViewById(R.id.annual_btn_submit).performClick();
		assertEquals("B1照", UserInfo.load().getLicenceType());

		main.resume();
		String due = "您的下次驾驶证年审时间为" + new SimpleDateFormat("yyyy年M月d日").format(next.getTime());
		assertEquals(due, text(main.get(), R.id.board_info));
		assertEquals(due + "，请于当月底前前往当地交管所进行年审。", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Done today: the next check is two years from today.
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.info_board_layout).getVisibility());
		// Marked done today, so the next licence check is two years from today.
		next = Calendar.getInstance();
		next.add(Calendar.YEAR, 2);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(next.getTime()),
				new SimpleDateFormat("yyyy-MM-dd").format(AnnualCheckInfo.getInstance().nextLicenseCheckDate));
	}

	@Test
	public void checksRefuseMissingPlateOrDate() throws Exception {
		// The plate screen's "进入程序" keeps an unverified plate.
		new UserInfo("京A12").save();
		Activity car = Robolectric.buildActivity(AnnualCheckSetting.class,
				new Intent().putExtra("ANNUAL_CHECK_TYPE", AnnualCheckSetting.ANNUAL_CHECK_CAR)).setup().get();
		car.findViewById(R.id.annual_btn_submit).performClick();
		assertEquals("请输入有效的车牌号", message());
		((CarPlateEdit) car.findViewById(R.id.annual_car_num)).setText("京A12345");
		car.findViewById(R.id.annual_btn_submit).performClick();
		assertEquals("请输入有效的车辆注册年月", message());
		Calendar reg = Calendar.getInstance();
		// Eleven years back is past the ten-year limit, which is shown instead of a date.
		reg.add(Calendar.YEAR, -11);
		pick(car, R.id.annual_car_regdate, reg);
		assertEquals("抱歉，您的车辆使用已超过10年", text(car, R.id.car_next_check_date));

		Activity licence = Robolectric.buildActivity(AnnualCheckSetting.class,
				new Intent().putExtra("ANNUAL_CHECK_TYPE", AnnualCheckSetting.ANNUAL_CHECK_LICENSE)).setup().get();
		licence.findViewById(R.id.annual_btn_submit).performClick();
		assertEquals("请输入有效的上次年审日期", message());
		// The refused licence submit stores no next check date.
		assertNull(AnnualCheckInfo.getInstance().nextLicenseCheckDate);
	}

	/** The home screen's 年审提醒 (bottom_tab3): the choice screen with its three buttons. */
	static Activity choice(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.bottom_tab3).performClick();
		// getNextStartedActivity takes the recorded intent off the queue, so each call sees only
		// the newest start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ChoiceActivity.class, intent).setup().get();
	}

	/** Taps a button and starts the screen it opens. */
	static Activity open(Activity from, int button) throws Exception {
		from.findViewById(button).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The class is read from the intent's component, so whichever screen the button opened is
		// built with that intent.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/**
	 * Taps a date field, turns the TimePickerActivity it opens to the given day (the year wheel
	 * re-centres on the year turned to) and hands the picker's result back to the caller.
	 */
	static void pick(Activity caller, int field, Calendar day) {
		caller.findViewById(field).performClick();
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		Activity picker = Robolectric.buildActivity(TimePickerActivity.class, request.intent).setup().get();
		WheelView year = (WheelView) picker.findViewById(R.id.picker2_year);
		int diff;
		// The year wheel's item 5 is its centre and its first four characters are the year. Each
		// turn moves at most five items toward the target and the wheel re-centres. For example,
		// from 2025 to 2014: -11 gives item 0 (2020), -6 gives item 0 (2015), and -1 gives item 4
		// (2014).
		while ((diff = day.get(Calendar.YEAR) - Integer.parseInt(year.getAdapter().getItem(5).substring(0, 4))) != 0) {
			year.setCurrentItem(5 + Math.max(-5, Math.min(5, diff)));
		}
		((WheelView) picker.findViewById(R.id.picker2_month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) picker.findViewById(R.id.picker2_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		picker.findViewById(R.id.time_pick_select).performClick();
		// Hands the picker's result code and intent to the caller as its activity result for this
		// request.
		shadowOf(caller).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps a MySpinner and picks an entry from its list. */
	static void select(Activity activity, int spinner, int item) {
		activity.findViewById(spinner).performClick();
		// The spinner's list is taken to be the latest AlertDialog, and the entry is clicked
		// there.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
