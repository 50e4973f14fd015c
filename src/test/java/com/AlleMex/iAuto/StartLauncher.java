/*
 * Every loop round builds the activity named by the current intent, waits for the next in-app
 * intent, and prints the screen. When no intent comes, it first taps the tutorial's next button
 * and then fills the plate form once, and only after those fail does the loop end. It stops after
 * eight screens or when no screen follows.
 */
package com.AlleMex.iAuto;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.AlleMex.iAuto.customcomponent.CarPlateEdit;

import iauto.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the app's host here. It runs the stand-in servers on loopback, points
 * the app at them (iauto.server), launches the manifest's launcher activity and follows the
 * screens it opens, printing each one. On the tutorial it taps "next"; on the plate screen it
 * enters -Dplate when given.
 *
 * mvn -B test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dplate=京A12345
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		// false keeps the databases copied in earlier runs; the returned server is stopped at the
		// end of the test.
		StubServer server = TestHost.setUp(false);
		Application app = RuntimeEnvironment.getApplication();
		// This is null when the package has no launcher activity, and then the loop never runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String plate = System.getProperty("plate");
		// The cap of eight screens stops a cycle of screens from running forever.
		for (int screens = 0; intent != null && screens < 8; screens++) {
			// setup() takes the activity through create, start and resume and makes it visible, so
			// the screen may already start its next activity here.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// The wait comes before printing, so the looper has run the screen's posted work
			// before its texts are read.
			intent = waitForNext(app);
			print(activity);
			if (intent == null && activity.getClass().getSimpleName().equals("TutorialWindow")) {
				// Taps next until a new screen starts or until click finds no shown view with that
				// id.
				while (intent == null && click(activity.getWindow().getDecorView(), R.id.tutorial_next)) {
					intent = waitForNext(app);
				}
			}
			// Only when a plate was given, no intent came, and the screen has the plate field;
			// plate is cleared afterwards so the form is filled only once.
			if (intent == null && plate != null && activity.findViewById(R.id.verify_car_plate) != null) {
				((CarPlateEdit) activity.findViewById(R.id.verify_car_plate)).setText(plate);
				activity.findViewById(R.id.verify_submit_btn).performClick();
				intent = waitForNext(app);
				print(activity);
				plate = null;
			}
		}
		server.stop();
	}

	/** The app's next screen, skipping what it hands to other apps (the dialer, the installer). */
	private static Intent waitForNext(Application app) throws Exception {
		Intent next = TestHost.nextActivity();
		// Intents without a component, and those for another package, are dropped and waiting
		// continues; each nextActivity call can wait up to 10 s.
		while (next != null && (next.getComponent() == null
				|| !next.getComponent().getPackageName().equals(app.getPackageName()))) {
			next = TestHost.nextActivity();
		}
		return next;
	}

	/**
	 * A depth-first search that clicks the first shown view with the id and returns performClick's
	 * result, or false when no such view exists.
	 */
	private static boolean click(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), id)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prints one line, for example "[screen] MainActivity: [a] [b] | dialog: [c]".
	 */
	private static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		// Checks isShowing because a dialog an earlier screen dismissed can still be the latest
		// one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			texts.append(" | dialog:");
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("[screen] " + activity.getClass().getSimpleName() + ":" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden views are skipped together with their whole subtree, and empty texts are left
		// out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
