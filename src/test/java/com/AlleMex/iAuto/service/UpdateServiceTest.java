/*
 * Runs UpdateService under Robolectric the way the system starts it, waits until it stops itself,
 * and checks what one run leaves behind: saved beans, notifications by id and the next alarm. Each
 * test first seeds the stored state the run reads, such as a UserInfo, a forecast saved through
 * weather, due dates or a saved query map. Then it calls run() and reads the results through text
 * and the AlarmManager shadow. setUp resets TestHost and clears the current activity before every
 * test, because whether notifications are posted depends on no screen being in front.
 */
package com.AlleMex.iAuto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.base.ActivityManager;
import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.BookNotify;
import com.AlleMex.iAuto.bean.CommonNotify;
import com.AlleMex.iAuto.bean.DrvRestrictNotify;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.InsuranceCheckInfo;
import com.AlleMex.iAuto.bean.MaintainStandard;
import com.AlleMex.iAuto.bean.MovementList;
import com.AlleMex.iAuto.bean.RemindInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.VersionCheck;
import com.AlleMex.iAuto.bean.ViolationRecord;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.webservice.WebIF;
import com.AlleMex.iAuto.window.SettingActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
	/**
	 * Application context from Robolectric. System services and FileManager data in every test go
	 * through it.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();
	/**
	 * Looked up in setUp after TestHost.setUp, so each test reads the notification manager of the
	 * current application; its shadow gives posted notifications by id.
	 */
	private NotificationManager mNotifications;

	@Before
	public void setUp() throws Exception {
		// Called first so each test starts from the state TestHost prepares, before any bean is
		// saved.
		TestHost.setUp(false);
		mNotifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// no screen in front (earlier tests may leave one resumed)
		ActivityManager.setCurActivity(null);
	}

	@Test
	public void oneRunStoresEachRecordNotifiesAndWaitsTwoHours() throws Exception {
		// The saved query has success "false" and a failed_time. The run is expected to answer it
		// now: the map is rewritten with success "true", the record gets the extra info, and
		// notification 5 reports the result.
		new UserInfo("京C66666").save();
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("success", "false");
		query.put("failed_time", "12月1日");
		query.put("CityName", "北京");
		query.put("CarNum", "京A12345");
		query.put("EngineNumber", "E123456");
		query.put("RegisterDate", "2020-05-01");
		FileManager.saveData(mApp, query);
		// A time stamp of 0 makes the saved forecast old, so the run should fetch a new one; isOld
		// is asserted false afterwards.
		weather(0);
		// Five days ahead: 5*24 = 120 hours, times 3600000L gives 432,000,000 ms, computed as
		// long. Both the annual and the insurance dates use it, so both are due and flagged for
		// top and pop notifications.
		Date soon = new Date(System.currentTimeMillis() + 5 * 24 * 3600000L);
		AnnualCheckInfo annual = AnnualCheckInfo.getInstance();
		annual.nextCarCheckDateBegin = soon;
		annual.nextCarCheckDateEnd = soon;
		annual.carCheckNeedTopNotify = annual.carCheckNeedPopNotify = true;
		annual.carCheckContent = "车辆年审将到期";
		annual.save();
		InsuranceCheckInfo insurance = InsuranceCheckInfo.load();
		insurance.nextTrafficCheckDate = soon;
		insurance.trafficCheckNeedTopNotify = insurance.trafficCheckNeedPopNotify = true;
		insurance.trafficCheckContent = "交强险将到期";
		insurance.save();

		run();

		// register, 4S info
		assertNotNull(UserInfo.load().getUserGUID());
		// Expected results of the single run, as the asserts use the ids: 1 remind, 2 common
		// notice, 3 annual and insurance check, 5 violation result, 6 weather.
		assertEquals("北京一汽大众4S店", FactoryInfo.load().getName());
		// the failed violation query, answered now
		assertEquals("true", FileManager.loadData(mApp, HashMap.class).get("success"));
		assertTrue(ViolationRecord.load().getExtraInfo().contains("京A12345在北京的违章查询"));
		assertTrue(text(5).contains("违章查询现已得到结果"));
		// remind, notice, messages, weather, version
		assertTrue(RemindInfo.load().isValid());
		assertEquals(RemindInfo.load().remindBook.getContent(), text(1));
		assertEquals("交通管制", CommonNotify.load().getTitle());
		assertEquals("交通管制", text(2));
		// Each title gets a trailing ';', so the contains checks below only match text that ends a
		// title.
		String titles = "";
		for (MovementList.Movement m : MovementList.load().getmList()) {
			titles += m.getTitle() + ";";
		}
		// the general message, not the one of another 4S store
		assertTrue(titles.contains("冬季用车提示;"));
		assertFalse(titles.contains("会员活动;"));
		assertNotNull(text(6));
		assertFalse(WeatherForecastInfo.load().isOld());
		assertEquals(2, VersionCheck.load().getVersionCode());
		// annual and insurance checks share one notification: the insurance one comes last
		assertFalse(AnnualCheckInfo.getInstance().carCheckNeedTopNotify);
		assertFalse(InsuranceCheckInfo.load().trafficCheckNeedTopNotify);
		assertEquals("交强险将到期", text(3));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
		// The alarm is expected exactly 2 * 3600000 = 7,200,000 ms after the trigger time the run
		// saved, as an elapsed-realtime wakeup.
		long last = iAutoSetup.load().getLastTriggerTime();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.peekNextScheduledAlarm().type);
		assertEquals(last + 2 * 3600000L, alarms.peekNextScheduledAlarm().triggerAtTime);

		// inside two hours nothing is fetched again, and the alarm stays where it was
		VersionCheck.clear();
		run();
		assertNull(VersionCheck.load());
		assertEquals(last + 2 * 3600000L, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void uploadBookingNoticeAndStandardWithoutNotificationWhileAScreenIsInFront() throws Exception {
		UserInfo user = new UserInfo("京D20001");
		user.setUserName("张先生");
		user.setUserSelectFactoryName("bj_vw_4s");
		user.save();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 10);
		BookInfo book = WebIF.SubmitBook(UserInfo.load(), null,
				new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(tomorrow.getTime()));
		book.save();
		// A forecast stamped now counts as fresh, so the run does not need to fetch weather before
		// its other steps.
		weather(System.currentTimeMillis());
		// Setting up the activity leaves it resumed in front, which is why notifications 1 and 2
		// stay absent although the notice and the standard are stored.
		Robolectric.buildActivity(SettingActivity.class).setup();

		run();

		// The name set only locally before the run comes back from the server, which shows the run
		// uploaded the user.
		assertEquals("张先生", WebIF.UserVerify("京D20001").getUserName());
		assertTrue(BookNotify.load().isValid());
		assertTrue(MaintainStandard.load().isValid());
		assertNull(shadowOf(mNotifications).getNotification(1));
		assertNull(shadowOf(mNotifications).getNotification(2));
		// Closes the booking submitted above.
		WebIF.BookClose(UserInfo.load(), book.getBespokeGuid());
	}

	@Test
	public void carWithoutContractKeepsChosenStoreAndInsurance() throws Exception {
		UserInfo user = new UserInfo("沪B7E906");
		user.setUserSelectFactoryName("sh_vw_4s");
		// Neither the chosen store nor the insurance date may be replaced by the run, as the two
		// asserts check.
		user.setTrafficInsuranceDate("2027-03-01");
		user.save();
		weather(System.currentTimeMillis());

		run();

		assertEquals("sh_vw_4s", UserInfo.load().getUserSelectFactoryName());
		assertEquals("2027-03-01", UserInfo.load().getTrafficInsuranceDate());
	}

	@Test
	public void restrictionNoticeFromSixOnce() throws Exception {
		new UserInfo("京C66666").save();
		weather(System.currentTimeMillis());
		// Monday 2027-12-27 (sys.db has the days of 2026 and 2027): plates ending in 1 or 6 are restricted in 北京
		Calendar day = Calendar.getInstance();
		// 05:59 on the chosen Monday; the seconds are set to 0 but the milliseconds stay those of
		// the current time. One minute later, at 06:00, the restriction flag turns on.
		day.set(2027, Calendar.DECEMBER, 27, 5, 59, 0);
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
		assertFalse(DrvRestrictNotify.load().isNeedTopNotify());
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis() + 60000);
		assertTrue(DrvRestrictNotify.load().isNeedTopNotify());

		// The run posts the restriction under id 4 and clears its top flag.
		run();
		assertEquals("北京：您的车辆今日限行！", text(4));
		assertFalse(DrvRestrictNotify.load().isNeedTopNotify());

		// the next run, two hours on, does not raise it again
		mNotifications.cancelAll();
		long first = iAutoSetup.load().getLastTriggerTime();
		// 05:59 plus three hours is 08:59, past the two-hour wait after the 06:00 run, so this run
		// really goes ahead; its trigger time grows, yet id 4 is not raised again.
		SystemClock.setCurrentTimeMillis(day.getTimeInMillis() + 3 * 3600000L);
		run();
		assertTrue(iAutoSetup.load().getLastTriggerTime() > first);
		assertNull(shadowOf(mNotifications).getNotification(4));
	}

	@Test
	public void withoutWeatherOrCityTheRunStopsWaitingForALocation() throws Exception {
		new UserInfo("京C66666").save();
		// Built directly rather than through run, because stopping here can outlast one waitFor.
		final UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		// no fix comes here: the session gives up after 12 s, then the run fetches without a city,
		// releases the wake lock and sets the alarm
		for (int i = 0; i < 3 && !shadowOf(service).isStoppedBySelf(); i++) {
			TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf());
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The latest wake lock must no longer be held and an alarm must be scheduled, even though
		// no location arrived.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertNotNull(shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	/** A saved forecast for 北京 fetched at the given time (0: old). */
	private static void weather(long timeStamp) {
		WeatherForecastInfo w = new WeatherForecastInfo();
		w.setCityName("北京");
		w.setTimeStamp(timeStamp);
		w.save();
	}

	/** Starts the service as the system does and waits until its run has stopped it. */
	private static void run() throws Exception {
		// Flags 0 and start id 1, as a first system start. assertTrue fails the test if the
		// service has not stopped itself when waitFor gives up.
		final UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		assertTrue(TestHost.waitFor(() -> shadowOf(service).isStoppedBySelf()));
	}

	private String text(int id) {
		// Null for an id that was never posted or was cancelled; otherwise the notification's
		// EXTRA_TEXT as a String.
		Notification n = shadowOf(mNotifications).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
