/*
 * Opens TrafficAdminActivity from QueryViolation's traffic-admin button, using the Intent
 * QueryViolation started. It checks the office list per city, that a city switch is saved as the
 * last viewed city, the detail view, and that back needs two presses to finish. Widgets are read
 * through the activities' fields.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.iAutoSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TrafficAdminActivityTest {

	@Test
	public void cityListDetailAndBack() throws Exception {
		TestHost.setUp(true);
		QueryViolation q = Robolectric.buildActivity(QueryViolation.class).setup().get();
		// Clicking the button only records the start; the recorded Intent is then used to build
		// TrafficAdminActivity.
		q.trafficAdmin.performClick();
		TrafficAdminActivity t = Robolectric.buildActivity(TrafficAdminActivity.class,
				shadowOf(q).getNextStartedActivity()).setup().get();
		// With nothing stored yet, the screen opens on Beijing, lists 3 offices, and already saves
		// Beijing as the last viewed city.
		assertEquals("北京", t.citySelector.getText());
		assertEquals(3, t.adminList.getCount());
		assertEquals("北京", iAutoSetup.load().getLastViewCity());

		t.citySelector.performClick();
		// Item 1 of the city dialog is Shanghai. Picking it reloads the list with 2 offices and
		// saves the choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(2, t.adminList.getCount());
		assertEquals("上海", iAutoSetup.load().getLastViewCity());

		// Clicking an office swaps the list layout for the detail layout. The detail is given to
		// the WebView as HTML data, whose text the assertion searches.
		shadowOf(t.adminList).performItemClick(1);
		assertEquals(View.GONE, t.listLayout.getVisibility());
		assertEquals(View.VISIBLE, t.detailLayout.getVisibility());
		assertTrue(shadowOf(t.adminDetail).getLastLoadDataWithBaseURL().data.contains("上海市公安局交警总队车辆管理所"));
		// The first back press only returns from the detail to the list. Only a press while the
		// list is showing finishes the activity.
		t.onBackPressed();
		assertEquals(View.VISIBLE, t.listLayout.getVisibility());
		assertFalse(t.isFinishing());
		t.onBackPressed();
		assertTrue(t.isFinishing());
	}
}
