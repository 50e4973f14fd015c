/*
 * Follows a user without a 4S store from the home tab to ChooseFactoryActivity, then fills in
 * city, car model and store and submits. The car model comes from CarmodelActivity: first a brand,
 * then one of that brand's models, with the result fed back by hand. List-style fields open an
 * AlertDialog of items that pick() taps by text. In the car-model list, rows are found by text
 * through find(), which searches the view tree depth first. At the end the test checks the saved
 * UserInfo and that the booking screen was started.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseFactoryActivityTest {

	@Test
	public void unboundUserPicksCityModelAndStore() throws Exception {
		TestHost.setUp(true);
		iAutoUtil.userChange(WebIF.UserVerify("京B54321"), true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// For this user, the tab leads to the store chooser instead of straight to booking.
		main.findViewById(R.id.top_tab4).performClick();
		Intent next = TestHost.nextActivity();
		assertEquals(ChooseFactoryActivity.class.getName(), next.getComponent().getClassName());
		ChooseFactoryActivity choose = Robolectric.buildActivity(ChooseFactoryActivity.class, next).setup().get();

		// The store list needs the city first.
		choose.findViewById(R.id.factory_selector).performClick();
		// Opening the store list before a city is chosen is refused, because the stores depend on
		// the city.
		assertEquals("请先选择您所在的城市", message());
		pick(choose, R.id.factory_city, "北京");

		// Car model: brand, then the brand's models, handed back to this screen.
		choose.findViewById(R.id.factory_car_model).performClick();
		ShadowActivity.IntentForResult req = shadowOf(choose).getNextStartedActivityForResult();
		CarmodelActivity carmodel = Robolectric.buildActivity(CarmodelActivity.class, req.intent).setup().get();
		// A row recycled for the other group shows that group's brands.
		ListView list = (ListView) carmodel.findViewById(R.id.car_model_list);
		// Row 0's view is passed as the recycled view for position 1, so the adapter must rebind
		// it with position 1's brands rather than keep row 0's.
		assertNotNull(find(list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list), "斯巴鲁"));
		// Tapping a brand switches the same list to that brand's models and changes the tip.
		clickText(carmodel, "奥迪");
		assertEquals("请选择车型，点击返回按钮返回品牌选择", ((TextView) carmodel.findViewById(R.id.model_select_tip)).getText().toString());
		clickText(carmodel, "奥迪Q5");
		// The model screen's result code and intent are delivered to the chooser as the system
		// would deliver them.
		shadowOf(choose).receiveResult(req.intent, shadowOf(carmodel).getResultCode(), shadowOf(carmodel).getResultIntent());
		assertEquals("奥迪Q5", ((TextView) choose.findViewById(R.id.factory_car_model)).getText().toString());

		// Only the stores of the model's brand in that city are offered.
		pick(choose, R.id.factory_selector, "北京一汽奥迪4S店");
		// The store dialog that was just used listed exactly one store for the city and brand.
		assertEquals(1, shadowOf(dialog()).getItems().length);
		choose.findViewById(R.id.choose_factory_submit).performClick();
		assertEquals(AppointmentActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
		UserInfo user = UserInfo.load();
		assertEquals("奥迪Q5", user.getCarType());
		// The store is saved by its key, not by the name shown in the list.
		assertEquals("bj_audi_4s", user.getUserSelectFactoryName());
	}

	/** Opens a spinner's list and picks the item with that text. */
	private static void pick(Activity activity, int spinner, String item) {
		activity.findViewById(spinner).performClick();
		CharSequence[] items = shadowOf(dialog()).getItems();
		// Every item whose text matches is clicked; if none matches, the assertion below fails
		// because the field keeps its old text.
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().equals(item)) {
				shadowOf(dialog()).clickOnItem(i);
			}
		}
		assertEquals(item, ((TextView) activity.findViewById(spinner)).getText().toString());
	}

	private static void clickText(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.car_model_list);
		// The ListView's rows are created first so that find() can reach them as child views.
		shadowOf(list).populateItems();
		View view = find(list, text);
		view.performClick();
	}

	/**
	 * Returns the first TextView whose whole text equals the given text, searching depth first, or
	 * null when none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		// There is no null guard here, so it may only be called after a dialog has been shown.
		return String.valueOf(shadowOf(dialog()).getMessage());
	}
}
