/*
 * Tests the traffic violation query. The city chooser switches the input fields and the plate
 * prefix, a date is picked through TimePickerActivity, records are shown in QueryResult, and a new
 * screen restores the last query. Other tests cover the texts for no records and for an empty
 * field. The last test fails a query by pointing the server setting at a closed port, then checks
 * that an UpdateService pass retries it, notifies the user, and that the home screen's popup opens
 * the result.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.adapter.ViolationAdapter;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.ViolationRecord;
import com.AlleMex.iAuto.service.UpdateService;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QueryViolationTest {
	/**
	 * The application context used for system services and for FileManager's stored data.
	 */
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
	}

	@Test
	public void cityFieldsPickedDateRecordsAndLastQueryRestored() throws Exception {
		QueryViolation q = Robolectric.buildActivity(QueryViolation.class).setup().get();
		// The query starts on 北京 before any city is chosen.
		assertEquals("北京", q.citySelector.getText());
		// 上海: three inputs, the last a password; plates only 沪
		q.carPlateEdit.setText("京A12345");
		q.citySelector.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(3, q.inputList.size());
		// The third field is a text field with the password variation set.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				q.inputList.get(2).getInputType());
		// Switching city rewrites the plate's prefix and keeps the letter and digits.
		assertEquals("沪A12345", q.carPlateEdit.getText());
		// back to 北京: engine number and register date; D is no 京 letter
		q.citySelector.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		q.carPlateEdit.setText("京D12345");
		// A letter that the chosen city does not allow is refused, and the previous plate stays in
		// place.
		assertEquals("京A12345", q.carPlateEdit.getText());
		q.inputList.get(0).setText("E1234");
		// Tapping the date field starts TimePickerActivity for a result, with TIME_PICKER_MODE set
		// to 1.
		q.inputList.get(1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(q).getNextStartedActivityForResult();
		assertEquals(1, pick.intent.getIntExtra("TIME_PICKER_MODE", -1));
		TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, pick.intent).setup().get();
		picker.findViewById(R.id.time_pick_select).performClick();
		// Hands the picker's result code and intent back to the query screen, as the system would.
		shadowOf(q).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Selecting without changing anything returns today's date in yyyy-MM-dd form.
		assertEquals(date, q.inputList.get(1).getText().toString());

		ListView result = submit(q);
		assertEquals(2, result.getCount());
		assertEquals("违章时间：2026-11-02 08:30 违章地点：东三环中路国贸桥 违章行为：机动车违反禁令标志指示 罚款金额：100元 扣分：3分 ",
				row(result, 0));

		// A new screen restores the plate and both fields of the last query.
		QueryViolation again = Robolectric.buildActivity(QueryViolation.class).setup().get();
		assertEquals("京A12345", again.carPlateEdit.getText());
		assertEquals("E1234", again.inputList.get(0).getText().toString());
		assertEquals(date, again.inputList.get(1).getText().toString());
	}

	@Test
	public void noRecordsAndEmptyFieldShowTheirTexts() throws Exception {
		QueryViolation q = Robolectric.buildActivity(QueryViolation.class).setup().get();
		q.carPlateEdit.setText("京B54321");
		q.inputList.get(0).setText("E1234");
		q.inputList.get(1).setText("2020-05-01");
		// texts() adds a space after each visible text, which is why the expected strings end in
		// one.
		assertEquals("无违章记录 ", row(submit(q), 0));
		q.inputList.get(0).setText("");
		assertEquals("查询条件错误，请检查您的输入是否正确 ", row(submit(q), 0));
	}

	@Test
	public void failedQueryIsRetriedAndShownOnHome() throws Exception {
		new UserInfo("京B54321").save();
		// Binds a free port and closes it again, so nothing listens there. Pointing iauto.server
		// at that port makes the query fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("iauto.server", "http://127.0.0.1:" + closed.getLocalPort());
		QueryViolation q = Robolectric.buildActivity(QueryViolation.class).setup().get();
		q.carPlateEdit.setText("京A12345");
		q.inputList.get(0).setText("E1234");
		q.inputList.get(1).setText("2020-05-01");
		assertTrue(row(submit(q), 0).startsWith("交管所网站暂时不可用"));
		// The failed query is stored with success set to "false".
		assertEquals("false", FileManager.loadData(mApp, HashMap.class).get("success"));

		TestHost.setUp(false);
		// weather cached as by the home screen, so the service's run needs no location
		iAutoUtil.fetchWeather("北京", true).save();
		// Creates the service and delivers one start command, which runs a single update pass.
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		AlarmManager alarm = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		// A scheduled alarm is taken as the sign that the pass has finished.
		assertTrue(TestHost.waitFor(() -> shadowOf(alarm).getNextScheduledAlarm() != null));
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		String notices = "";
		// Joins the texts of all notifications, so the assert does not depend on any notification
		// ID.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			notices += n.extras.get(Notification.EXTRA_TEXT);
		}
		assertTrue(notices, notices.contains("违章查询现已得到结果"));
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(popup).getMessage().toString().contains("京A12345在北京的违章查询现已得到结果"));
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the popup clears the stored record, and the home screen starts QueryResult
		// with the result.
		assertNull(ViolationRecord.load());
		Intent shown = shadowOf(home).getNextStartedActivity();
		ListView result = Robolectric.buildActivity(QueryResult.class, shown).setup().get().resultList;
		assertEquals(2, result.getCount());
	}

	/** Submits the query and gives the result list once QueryResult has its answer. */
	private static ListView submit(QueryViolation q) throws Exception {
		q.submitBtn.performClick();
		Intent next = shadowOf(q).getNextStartedActivity();
		QueryResult r = Robolectric.buildActivity(QueryResult.class, next).setup().get();
		// Polls until the result list has a ViolationAdapter, which the screen sets once the query
		// has answered.
		assertTrue(TestHost.waitFor(() -> r.resultList.getAdapter() instanceof ViolationAdapter));
		return r.resultList;
	}

	/** The shown texts of a result row. */
	private static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * Walks the view tree depth first. An invisible or gone view adds nothing, including its
	 * children, and each visible TextView adds its text followed by a space.
	 */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
