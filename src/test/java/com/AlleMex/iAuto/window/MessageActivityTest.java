/*
 * Follows stored messages from the home screen's unread count into the message list. A tap opens
 * the detail and marks the row read, which greys it and lowers the count. Each delete asks for
 * confirmation and removes the front message, until the list gives way to the empty text. tearDown
 * drops the system data that TestHost says was updated, since the test starts the home screen.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.MovementList;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	@After
	public void tearDown() throws Exception {
		// Runs after every test, because starting the home screen updates the data that this call
		// drops.
		TestHost.dropUpdatedSysData();
	}

	@Test
	public void messagesAreReadInGreyAndDeleted() throws Exception {
		TestHost.setUp(false);
		iAutoUtil.userChange(WebIF.UserVerify("京A12345"), true);
		// stored as UpdateService stores them: a general message and one of the 4S store
		WebIF.UpdateMovement(UserInfo.load(), null).update();
		// Titles are kept in stored order. The delete loop uses them to predict which message
		// leads the list after each removal.
		List<String> titles = new ArrayList<String>();
		for (MovementList.Movement m : MovementList.load().getmList()) {
			titles.add(m.getTitle());
		}
		int n = titles.size();
		assertTrue(titles.contains("会员活动") && titles.contains("冬季用车提示"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		// No message has been read yet, so the count equals all stored messages.
		assertEquals("" + n, ((TextView) home.get().findViewById(R.id.msg_unreadnum)).getText().toString());

		home.get().findViewById(R.id.top_tab1).performClick();
		// The home screen stays paused while messages are read, so the resume() further down
		// refreshes its count.
		home.pause();
		// Built from the intent that the tab click started, so the screen gets the same extras.
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.msg_list);
		assertEquals(n, list.getAdapter().getCount());
		assertEquals(Color.WHITE, color(list, 0));
		assertEquals(Color.WHITE, color(list, 1));

		// a tap shows the detail and marks the message read
		shadowOf(list).performItemClick(0);
		assertEquals(View.VISIBLE, messages.findViewById(R.id.msg_detail_layout).getVisibility());
		assertEquals(View.GONE, messages.findViewById(R.id.msg_list_layout).getVisibility());
		messages.onBackPressed();
		assertEquals(View.VISIBLE, messages.findViewById(R.id.msg_list_layout).getVisibility());
		// A read row turns grey (0xffaaaaaa) while the unread row stays white.
		assertEquals(0xffaaaaaa, color(list, 0));
		assertEquals(Color.WHITE, color(list, 1));
		home.resume();
		// Reading one message lowers the home count by exactly one, from n to n - 1.
		assertEquals("" + (n - 1), ((TextView) home.get().findViewById(R.id.msg_unreadnum)).getText().toString());

		// delete asks first; the last one deleted leaves the empty text
		for (int left = n - 1; left >= 0; left--) {
			shadowOf(list).performItemClick(0);
			messages.findViewById(R.id.msg_delete_btn).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("您是否确认删除本条消息？", shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Advances the main looper by 100 ms so that what the confirm queued has run before
			// the store and the list are read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(left, MovementList.load().getmList().size());
			if (left > 0) {
				assertEquals(titles.get(n - left), ((TextView) list.getChildAt(0).findViewById(R.id.common_list_info)).getText().toString());
			}
		}
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, messages.findViewById(R.id.msg_no_content).getVisibility());
	}

	private static int color(ListView list, int row) {
		// A null convertView makes the adapter build a fresh row, so the colour reflects the read
		// state at the moment of the call.
		View item = list.getAdapter().getView(row, null, list);
		return ((TextView) item.findViewById(R.id.common_list_info)).getCurrentTextColor();
	}
}
