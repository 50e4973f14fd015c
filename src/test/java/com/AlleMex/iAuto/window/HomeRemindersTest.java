/*
 * Drives MainActivity's popups and board text from records that UpdateService stores: the
 * maintenance remind with its three buttons, a store discount, a booking notice, the maintenance
 * standard and a cancelled booking's notice. Popups are shown on resume, so the tests call
 * pause().resume() after the stored records change. click() runs the main looper so that button
 * handlers finish before the assertions. Server-side effects are checked through WebIF.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.base.BaseActivity;
import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.BookNotify;
import com.AlleMex.iAuto.bean.MaintainStandard;
import com.AlleMex.iAuto.bean.RemindInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.service.UpdateService;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's maintenance reminders, as UpdateService stores them from the backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeRemindersTest {
	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
	}

	@Test
	public void remindPopupBooksDelaysOrCloses() throws Exception {
		// 京C66666 is a customer of bj_vw_4s due for maintenance.
		ActivityController<MainActivity> home = openHome("京C66666");
		// The remind reaches the app only through an UpdateService run; it is loaded here so it
		// can be saved again later.
		runUpdateService();
		RemindInfo remind = RemindInfo.load();
		// Resuming shows the stored remind as a popup and puts its short text on the board.
		home.pause().resume();
		assertEquals(remind.remindBook.getContent(), message());
		assertEquals("您的爱车该保养了", board(home));

		// 预约保养: a bound user is offered online booking and the store's hotline.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(ChoiceActivity.class.getName(), next.getComponent().getClassName());
		ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, next).setup().get();
		choice.findViewById(R.id.choice_btn_appointment_hotline).performClick();
		// The hotline button dials the store's number; the other button opens booking and closes
		// the choice screen.
		assertEquals("tel:010-65002345", shadowOf(choice).getNextStartedActivity().getData().toString());
		choice.findViewById(R.id.choice_btn_appointment).performClick();
		assertEquals(AppointmentActivity.class.getName(),
				shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
		assertTrue(choice.isFinishing());

		// 暂不预约: 0 days is refused, 3 days goes to the server and drops the remind.
		delay(home, "0");
		assertEquals("无效的推迟天数！", message());
		assertNotNull(RemindInfo.load());
		delay(home, "3");
		// A delay of 3 days is sent to the server; the reply comes asynchronously, after which the
		// local remind is gone and the server's remind is no longer valid.
		assertTrue(TestHost.waitFor(() -> message().equals("提交成功")));
		assertNull(RemindInfo.load());
		assertFalse(WebIF.getMaintainRemind(UserInfo.load()).isValid());

		// 不做预约 closes the popup and drops the remind.
		remind.save();
		home.pause().resume();
		AlertDialog popup = dialog();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(popup.isShowing());
		assertNull(RemindInfo.load());
		assertFalse("您的爱车该保养了".equals(board(home)));
	}

	@Test
	public void discountBookingNoticeAndStandard() throws Exception {
		// The 4S discount pops on the first refresh only.
		ActivityController<MainActivity> home = openHome("京A12345");
		// The discount is the first popup after opening home.
		assertEquals("本月保养工时费八折，欢迎预约。", message());
		UserInfo user = UserInfo.load();
		// A booking made with the store reaches the app through UpdateService.
		String guid = WebIF.SubmitBook(user, null,
				BaseActivity.FORMAT_FOR_WEB_IF.format(new Date(System.currentTimeMillis() + 24 * 3600000L))).getBespokeGuid();
		runUpdateService();
		BookInfo book = BookInfo.load();
		String standard = MaintainStandard.load().getContent();

		// 如期保养 confirms the booking on the server.
		home.pause().resume();
		assertEquals(book.getContent(), message());
		click(AlertDialog.BUTTON_POSITIVE);
		// The server's status is polled, because the confirmation is sent asynchronously.
		assertTrue(TestHost.waitFor(() -> WebIF.getBookInfo(user, guid).getStatus() == 3));

		// The standard is on the board and pops once; 取消显示 clears it.
		assertEquals(standard, board(home));
		home.pause().resume();
		assertEquals(standard, message());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertNull(MaintainStandard.load());
		// Once the standard is cleared, the board falls back to the booking's remark.
		assertEquals(book.getRemark(), board(home));
		// With a current booking the booking screen opens straight away.
		home.get().findViewById(R.id.top_tab4).performClick();
		assertEquals(AppointmentActivity.class.getName(),
				shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());

		// A cancelled booking's notice only informs, and the booking is gone.
		WebIF.BookClose(user, guid);
		// The notice is built from the server's record of the closed booking, as UpdateService
		// would store it.
		BookNotify notice = new BookNotify();
		notice.notifyBook = WebIF.getBookInfo(user, guid);
		notice.save();
		home.pause().resume();
		assertEquals(book.getContent(), message());
		// For a cancelled booking the popup has no negative button, and showing it removes the
		// local booking.
		assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertNull(BookInfo.load());
	}

	/** The verified user's home screen, once its weather is stored (UpdateService keeps that). */
	private static ActivityController<MainActivity> openHome(String plate) throws Exception {
		iAutoUtil.userChange(WebIF.UserVerify(plate), true);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// The home screen is returned only once a forecast is stored, so later steps do not race
		// that first refresh.
		assertTrue(TestHost.waitFor(() -> WeatherForecastInfo.load() != null));
		return home;
	}

	/** One run of UpdateService, until it sets its next alarm. */
	private static void runUpdateService() throws Exception {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Flags 0 and start id 1; the run counts as finished when it schedules its next alarm.
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		assertTrue(TestHost.waitFor(() -> shadowOf(alarms).getNextScheduledAlarm() != null));
	}

	/** Taps the board's remind, 暂不预约, enters the days and submits. */
	private static void delay(ActivityController<MainActivity> home, String days) {
		home.get().findViewById(R.id.board_info).performClick();
		// The neutral button of the remind popup opens the dialog where the number of days is
		// entered.
		click(AlertDialog.BUTTON_NEUTRAL);
		((EditText) dialog().findViewById(R.id.delay_day_num)).setText(days);
		click(AlertDialog.BUTTON_POSITIVE);
	}

	private static String board(ActivityController<MainActivity> home) {
		return ((TextView) home.get().findViewById(R.id.board_info)).getText().toString();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		// Runs the main looper so that work posted by the button's handler is done before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		// Returns "" when no dialog has been shown yet, so polling lambdas can read it safely.
		return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
	}
}
