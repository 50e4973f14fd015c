/*
 * Checks the month calendar and the hour list behind a booking date. Months change by button and
 * by horizontal swipe. Tapping a day opens TimeChooserActivity for that day, where hours already
 * booked at the user's store are refused. A free hour is confirmed and passed back through
 * DateChooserActivity as that activity's own result. A booking made first for another car makes
 * one hour taken. The hour list is then reopened for a user without a 4S contract who chose the
 * same store. message and text are shared with AnnualCheckSettingTest.
 */
package com.AlleMex.iAuto.window;

import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.message;
import static com.AlleMex.iAuto.window.AnnualCheckSettingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DateChooserActivityTest {

	@Test
	public void dayAndFreeHourReturnedBookedHourRefused() throws Exception {
		TestHost.setUp(false);
		// Another car has booked 10:00 on the 15th of next month at bj_audi_4s, 京A12345's store.
		Calendar day = Calendar.getInstance();
		// The day is set to 15 before the month is added, because every month has a 15th; adding a
		// month to the 31st could move the day instead.
		day.set(Calendar.DAY_OF_MONTH, 15);
		day.add(Calendar.MONTH, 1);
		UserInfo other = new UserInfo("京D24680");
		other.setUserSelectFactoryName("bj_audi_4s");
		// The other car's booking goes straight to the server before the user is switched, so that
		// store's 10:00 on that day is taken.
		assertEquals(0, WebIF.SubmitBook(other, null, new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(day.getTime())).getErrorCode());
		iAutoUtil.userChange(WebIF.UserVerify("京A12345"), true);

		Activity dates = Robolectric.buildActivity(DateChooserActivity.class).setup().get();
		ViewFlipper months = (ViewFlipper) dates.findViewById(R.id.flipper);
		// The weekday header begins with Sunday.
		assertEquals("周日", ((GridView) months.getCurrentView().findViewById(R.id.dayOfWeek)).getItemAtPosition(0));
		SimpleDateFormat month = new SimpleDateFormat("yyyy年M月");
		assertEquals(month.format(new Date()), text(dates, R.id.cur_year_month));
		dates.findViewById(R.id.next_month).performClick();
		assertEquals(month.format(day.getTime()), text(dates, R.id.cur_year_month));
		// A stroke to the right (x 100 to 400) goes back a month; the stroke to the left below
		// goes forward again.
		swipe(months.getCurrentView().findViewById(R.id.dayOfMonth), 100, 400);
		assertEquals(month.format(new Date()), text(dates, R.id.cur_year_month));
		swipe(months.getCurrentView().findViewById(R.id.dayOfMonth), 400, 100);
		assertEquals(month.format(day.getTime()), text(dates, R.id.cur_year_month));
		GridView grid = (GridView) months.getCurrentView().findViewById(R.id.dayOfMonth);
		// The grid can start with days from before the 1st, so the 15th's position is searched for
		// rather than assumed to be 14.
		int p = 0;
		while (((Date) grid.getItemAtPosition(p)).getDate() != 15) {
			p++;
		}
		grid.performItemClick(null, p, p);

		ShadowActivity.IntentForResult request = shadowOf(dates).getNextStartedActivityForResult();
		// The hour screen is built from the intent that the day tap started.
		Activity hours = Robolectric.buildActivity(TimeChooserActivity.class, request.intent).setup().get();
		final ViewFlipper pages = (ViewFlipper) hours.findViewById(R.id.day_flipper);
		ListView list = (ListView) pages.getChildAt(1).findViewById(R.id.timeList);
		// The hour page loads asynchronously; the flipper shows child 1 once the hours for the day
		// are in.
		assertTrue(TestHost.waitFor(() -> pages.getDisplayedChild() == 1));
		assertEquals(new SimpleDateFormat("yyyy年M月d日").format(day.getTime()), text(hours, R.id.cur_year_month_day));
		// Items are hours, starting at 8, so position p is hour 8 + p: position 2 is 10:00 and
		// position 6 is 14:00. That gives 13 hours, 8 to 20.
		assertEquals(13, list.getCount());
		list.performItemClick(null, 2, 2);
		assertEquals(hours.getString(R.string.invailid_book_time), message());
		// The next day is asked for again: its 10:00 is free.
		hours.findViewById(R.id.next_day).performClick();
		// Moving to the next day first shows the loading page (child 0) until that day's hours
		// arrive.
		assertEquals(0, pages.getDisplayedChild());
		assertTrue(TestHost.waitFor(() -> pages.getDisplayedChild() == 1));
		assertEquals(10, list.getItemAtPosition(2));
		hours.findViewById(R.id.prev_day).performClick();
		assertTrue(TestHost.waitFor(() -> pages.getDisplayedChild() == 1));
		// Back on the 15th, position 2 holds -1, which is how an hour that is already booked
		// appears in the list.
		assertEquals(-1, list.getItemAtPosition(2));

		list.performItemClick(null, 6, 6);
		// A booking slot is a whole hour: no minutes or seconds of now carry over.
		SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		day.set(Calendar.HOUR_OF_DAY, 14);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		assertEquals("您选择的时间是：" + new SimpleDateFormat("yyyy年M月d日14:00").format(day.getTime()), message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the confirmation's click handler set the result before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = shadowOf(hours).getResultIntent();
		// Both sides are compared to the second, so the returned date must have zero minutes and
		// seconds.
		assertEquals(hour.format(day.getTime()), hour.format((Date) result.getSerializableExtra("DATE_CHOOSER_SELECTED_DATE")));
		shadowOf(dates).receiveResult(request.intent, shadowOf(hours).getResultCode(), result);
		assertTrue(dates.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
		// The date chooser finishes and passes on the very same intent it received.
		assertSame(result, shadowOf(dates).getResultIntent());

		// A car without 4S contract asks for the hours of the store it chose: its 10:00 is taken.
		iAutoUtil.userChange(WebIF.UserVerify("沪B7E906"), true);
		UserInfo chooser = UserInfo.load();
		chooser.setUserSelectFactoryName("bj_audi_4s");
		chooser.save();
		// Reusing the first request's intent asks for the same day's hours, now on behalf of the
		// user who chose the store.
		Activity chosen = Robolectric.buildActivity(TimeChooserActivity.class, request.intent).setup().get();
		final ViewFlipper chosenPages = (ViewFlipper) chosen.findViewById(R.id.day_flipper);
		assertTrue(TestHost.waitFor(() -> chosenPages.getDisplayedChild() == 1));
		assertEquals(-1, ((ListView) chosenPages.getChildAt(1).findViewById(R.id.timeList)).getItemAtPosition(2));
	}

	/** A quick finger stroke across the view from one x to another. */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t and are 20 ms apart at a fixed y of 50, so 300
		// pixels covered in 40 ms counts as a fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 50, 0));
	}
}
