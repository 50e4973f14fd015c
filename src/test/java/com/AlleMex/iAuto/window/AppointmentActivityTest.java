/*
 * Drives the booking screen under Robolectric against the backend that TestHost prepares. One test
 * submits a booking, moves it and cancels it, checking the local BookInfo, the buttons, the tip
 * text and the server's record. The other test walks the form's checks in the order they fire,
 * then shows that a stored past date and a missing 4S store are refused. Dates come from
 * TimePickerActivity through pickDate, which plays the start-for-result round trip by hand.
 * Refusals and replies are read from the most recently shown AlertDialog.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.BookInfo;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {
	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
		// 京B54321 has no 4S store; it picked one on ChooseFactoryActivity.
		iAutoUtil.userChange(WebIF.UserVerify("京B54321"), true);
		// The user record is saved before any activity is built, so AppointmentActivity reads the
		// store and car type when it is created.
		UserInfo user = UserInfo.load();
		user.setUserSelectFactoryName("bj_audi_4s");
		user.setCarType("奥迪A4L");
		user.save();
	}

	@Test
	public void bookingIsSubmittedRescheduledAndCancelled() throws Exception {
		// setup() runs create, start and resume, so the form has already read the stored UserInfo
		// and any stored BookInfo here.
		AppointmentActivity appt = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
		((EditText) appt.findViewById(R.id.appoint_user_name)).setText("张三");
		((EditText) appt.findViewById(R.id.appoint_user_phone)).setText("13800000000");
		((EditText) appt.findViewById(R.id.appoint_mileage)).setText("12000");
		// Name, phone and mileage are already valid, so the missing date is the refusal that
		// fires.
		assertRefused(appt, "请选择预约日期");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// Hour 10 and minute-wheel index 2 come back as 10:30, as the next assertion checks, so
		// the minute wheel steps in quarters: index 2 × 15 = 30.
		pickDate(appt, day, 10, 2);
		assertEquals(new SimpleDateFormat("yyyy年M月d日10:30").format(day.getTime()), text(appt, R.id.choosedate_btn));

		appt.findViewById(R.id.appointment_btn_submit).performClick();
		// Submitting first asks for confirmation; only the positive button sends the booking.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The reply arrives asynchronously, so the test polls for its dialog; the message is
		// matched by prefix because more text follows it.
		assertTrue(TestHost.waitFor(() -> message().startsWith("预约成功！")));
		BookInfo book = BookInfo.load();
		assertTrue(book.getBespokeTime().startsWith(new SimpleDateFormat("yyyy-MM-dd 10:30").format(day.getTime())));
		assertEquals("张三", book.getUserName());
		// The tip is the stored booking content with the reschedule hint appended.
		assertEquals(book.getContent() + "如需修改，请点击改期键。", text(appt, R.id.appointment_tip));
		assertEquals(View.GONE, appt.findViewById(R.id.appointment_btn_submit).getVisibility());
		assertEquals(View.VISIBLE, appt.findViewById(R.id.appointment_btn_cancel).getVisibility());

		// The date moves to the day after tomorrow, at 15:00 (hour 15, minute index 0).
		day.add(Calendar.DAY_OF_MONTH, 1);
		pickDate(appt, day, 15, 0);
		EditText mileage = (EditText) appt.findViewById(R.id.appoint_mileage);
		// Emptying the mileage shows that the modify button runs the same mileage check as submit.
		mileage.setText("");
		appt.findViewById(R.id.appointment_btn_modify).performClick();
		assertEquals("保养里程不能为空", message());
		// The refusal is closed before the next click raises its own dialog.
		dialog().dismiss();
		mileage.setText("12000");
		appt.findViewById(R.id.appointment_btn_modify).performClick();
		assertTrue(TestHost.waitFor(() -> message().equals("修改成功！")));
		String moved = new SimpleDateFormat("yyyy-MM-dd 15:00").format(day.getTime());
		assertTrue(BookInfo.load().getBespokeTime().startsWith(moved));
		assertTrue(text(appt, R.id.appointment_tip).contains(new SimpleDateFormat("M月d日 15:00").format(day.getTime())));

		appt.findViewById(R.id.appointment_btn_cancel).performClick();
		assertTrue(TestHost.waitFor(() -> message().equals("预约取消成功！")));
		// Cancelling removes the local record and brings the submit button back.
		assertNull(BookInfo.load());
		assertEquals(View.VISIBLE, appt.findViewById(R.id.appointment_btn_submit).getVisibility());
		// The server has the booking moved and then cancelled (status 5).
		BookInfo onServer = WebIF.getBookInfo(UserInfo.load(), book.getBespokeGuid());
		assertEquals(5, onServer.getStatus());
		assertTrue(onServer.getBespokeTime().startsWith(moved));
	}

	@Test
	public void formIsCheckedInOrderAndPastDateRefused() throws Exception {
		// No 4S store picked this time.
		UserInfo user = UserInfo.load();
		user.setUserSelectFactoryName(null);
		user.save();
		// A booking that ended three hours ago leaves its (past) date in the form.
		BookInfo old = new BookInfo();
		old.setErrorCode(0);
		// A time three hours in the past, in the same format the web interface uses, is saved
		// before the activity is built, so the form loads it.
		old.setBespokeTime(BaseActivity.FORMAT_FOR_WEB_IF.format(new Date(System.currentTimeMillis() - 3 * 3600000L)));
		old.save();
		AppointmentActivity appt = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
		CarPlateEdit plate = (CarPlateEdit) appt.findViewById(R.id.appoint_car_num);
		EditText name = (EditText) appt.findViewById(R.id.appoint_user_name);
		EditText phone = (EditText) appt.findViewById(R.id.appoint_user_phone);
		EditText mileage = (EditText) appt.findViewById(R.id.appoint_mileage);
		// Because the stored booking is already past, the form opens in its submit state rather
		// than its modify state.
		assertEquals(View.VISIBLE, appt.findViewById(R.id.appointment_btn_submit).getVisibility());

		plate.setText("京B12");
		// A plate that is too short fails first, before the name and phone are looked at.
		assertRefused(appt, "无效的车牌号");
		plate.setText("京B54321");
		assertRefused(appt, "请留下您的姓名和电话，以便更好的服务于您");
		name.setText("张三");
		// Name alone is not enough: the check needs both name and phone.
		assertRefused(appt, "请留下您的姓名和电话，以便更好的服务于您");
		phone.setText("13800000000");
		mileage.setText("12.5");
		// The integer check runs before the empty check, so "12.5" gets the integer message.
		assertRefused(appt, "保养里程必须为整数");
		mileage.setText("");
		assertRefused(appt, "保养里程不能为空");
		mileage.setText("12000");
		// With every field valid, only the expired stored date is left to refuse.
		assertRefused(appt, "您选择的时间已过期，请重新选择");

		// The picker moves a time already past this year to next year.
		Calendar today = Calendar.getInstance();
		// Today's month and day at 0:00 have already passed, so the picker returns the same day of
		// next year (the year is then added to the expectation).
		pickDate(appt, today, 0, 0);
		today.add(Calendar.YEAR, 1);
		assertEquals(new SimpleDateFormat("yyyy年M月d日0:00").format(today.getTime()), text(appt, R.id.choosedate_btn));

		// Without a 4S store the server takes no booking.
		appt.findViewById(R.id.appointment_btn_submit).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.waitFor(() -> message().equals("您的爱车暂无对应的4S店预约保养服务")));
	}

	/**
	 * The refusal dialog is shown synchronously on the click, so the message can be read without
	 * waiting; it is then dismissed.
	 */
	private static void assertRefused(AppointmentActivity appt, String why) {
		appt.findViewById(R.id.appointment_btn_submit).performClick();
		assertEquals(why, message());
		dialog().dismiss();
	}

	/** Sets the picker's month, day, hour and minute wheels and hands its result back. */
	private static void pickDate(AppointmentActivity appt, Calendar day, int hour, int quarter) {
		appt.findViewById(R.id.choosedate_btn).performClick();
		// This takes the request that the date button just queued; the same intent starts the
		// picker and is later matched to the result.
		ShadowActivity.IntentForResult req = shadowOf(appt).getNextStartedActivityForResult();
		TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, req.intent).setup().get();
		((WheelView) picker.findViewById(R.id.picker_month)).setCurrentItem(day.get(Calendar.MONTH));
		((WheelView) picker.findViewById(R.id.picker_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) picker.findViewById(R.id.picker_hour)).setCurrentItem(hour);
		((WheelView) picker.findViewById(R.id.picker_min)).setCurrentItem(quarter);
		picker.findViewById(R.id.time_pick_select).performClick();
		// The picker's result code and intent are handed to the booking screen's onActivityResult,
		// as the system would do after the picker finishes.
		shadowOf(appt).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static String text(AppointmentActivity appt, int id) {
		return ((TextView) appt.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		// Returns "" before any dialog exists, so the polling lambdas can run from the start; a
		// dialog with no message gives "null".
		return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
	}
}
