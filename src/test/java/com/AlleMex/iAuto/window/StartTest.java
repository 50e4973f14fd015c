/*
 * Drives the start-up screens under Robolectric: splash, tutorial, plate verification and the
 * hand-off to MainActivity. setUp resets shared state through TestHost and installs a create
 * listener that captures every MediaPlayer the app builds. Each test first stores the settings it
 * needs, such as a factory logo, the first-run and sound flags or a user. It then builds an
 * activity and feeds the Intent that activity started into the next one, so each screen is reached
 * the way the app reaches it.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.service.UpdateService;
import com.AlleMex.iAuto.widget.TimeUpdateService;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The shadow of this application records every activity and service started, in order;
	 * getNextStartedActivity and getNextStartedService pop those records one at a time.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Holds the player most recently created in this test. JUnit builds a new StartTest for each
	 * test, so a player from an earlier test never shows up here. The volume assertions assume the
	 * splash creates a player.
	 */
	private MediaPlayer mPlayer;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(false);
		// A new player plays at full volume, as on a device.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			player.setVolume(1f, 1f);
			// A volume of 1 set here means a later reading of 0 can only come from the app muting
			// the player, as in the later-run test.
			mPlayer = player;
		});
	}

	@Test
	public void firstRunGoesSplashTutorialVerify() throws Exception {
		// Stores a factory record whose logo is a 7 by 5 PNG, Base64-encoded. The splash
		// assertions below check for exactly that size to show the stored logo was used.
		FactoryInfo factory = new FactoryInfo();
		Bitmap logo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		logo.compress(Bitmap.CompressFormat.PNG, 100, png);
		factory.setLogo(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		factory.save();

		// setup() runs the activity through create, start and resume, so the splash has already
		// started its next screen when this returns.
		SplashWindow splash = Robolectric.buildActivity(SplashWindow.class).setup().get();
		// The stored 4S logo replaces the app's own.
		Bitmap shown = ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_logo_img)).getDrawable()).getBitmap();
		assertEquals(7, shown.getWidth());
		assertEquals(5, shown.getHeight());
		// With the default settings the splash leaves the player at the 1 set by the create
		// listener, so the start-up sound is not muted.
		assertEquals(1f, shadowOf(mPlayer).getLeftVolume(), 0f);
		Intent next = TestHost.nextActivity();
		assertEquals(TutorialWindow.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building from the captured Intent gives the tutorial any extras the splash put in it.
		TutorialWindow tutorial = Robolectric.buildActivity(TutorialWindow.class, next).setup().get();
		ViewFlipper flipper = (ViewFlipper) tutorial.findViewById(R.id.tutorial_flipper);
		assertEquals(3, flipper.getChildCount());
		// A drag from x=300 to x=100 moves leftwards and advances from page 0 to page 1.
		swipe(flipper.getCurrentView(), 300, 100); // right to left: next page
		assertEquals(1, flipper.getDisplayedChild());
		swipe(flipper.getCurrentView(), 100, 300); // back
		// The second backward swipe starts on page 0 and leaves it there, so swiping back past the
		// first page does nothing.
		swipe(flipper.getCurrentView(), 100, 300); // no page before the first
		assertEquals(0, flipper.getDisplayedChild());
		flipper.getCurrentView().findViewById(R.id.tutorial_next).performClick();
		flipper.getCurrentView().findViewById(R.id.tutorial_next).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		// The first-run flag stays set while on the last page; only the last page's next button
		// clears it.
		assertTrue(iAutoSetup.load().isFirstRun());
		flipper.getCurrentView().findViewById(R.id.tutorial_next).performClick();
		assertEquals(VerifyActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
		assertFalse(iAutoSetup.load().isFirstRun());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void splashLeftAndReturnedToOpensTheNextScreenOnce() throws Exception {
		// Takes the splash through pause, stop and restart back to resume before any assertion.
		Robolectric.buildActivity(SplashWindow.class).setup().pause().stop().restart().start().resume();
		assertNotNull(TestHost.nextActivity());
		// Advancing the main looper by one second runs any delayed posts that fall due. The null
		// that follows shows that neither returning to the splash nor a pending timer starts the
		// next screen a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	public void laterRunSilentSplashGoesToVerifyWhereShortPlateCanEnter() throws Exception {
		// These settings are saved before the splash is built, so the splash reads them on create.
		iAutoSetup setup = iAutoSetup.load();
		setup.setFirstRun(false);
		setup.setStartupSoundEnable(false);
		setup.save();

		Robolectric.buildActivity(SplashWindow.class).setup();
		// The splash still creates a player but sets both channels to 0, rather than skipping the
		// player.
		assertEquals(0f, shadowOf(mPlayer).getLeftVolume(), 0f);
		assertEquals(0f, shadowOf(mPlayer).getRightVolume(), 0f);
		Intent next = TestHost.nextActivity();
		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());

		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
		((CarPlateEdit) verify.findViewById(R.id.verify_car_plate)).setText("京A12");
		verify.findViewById(R.id.verify_submit_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您输入的车牌号无效，将无法使用i车助理的全部功能，是否继续？",
				shadowOf(dialog).getMessage().toString());
		// On this dialog the negative button is the one that goes on: it opens MainActivity and
		// keeps the short plate.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(MainActivity.class.getName(), TestHost.nextActivity().getComponent().getClassName());
		assertEquals("京A12", UserInfo.load().getCarNumber());
	}

	@Test
	public void storedUserGoesStraightToMainAndStartsServices() throws Exception {
		// A saved user makes VerifyActivity skip its form and hand straight over during setup().
		new UserInfo("京A12345").save();
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		assertTrue(verify.isFinishing());
		// The service records pop in start order, so this asserts UpdateService starts before
		// TimeUpdateService. The final null shows no third service was started.
		assertEquals(UpdateService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertEquals(TimeUpdateService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	/** A quick horizontal drag over the view, as a finger would make it. */
	private static void swipe(View view, float fromX, float toX) {
		// All three events share the down time t and are stamped 0, 20 and 40 ms after it at a
		// fixed y of 200. The move lands halfway, for example at 200 for a swipe from 300 to 100.
		// They are dispatched to the page view itself, not to the flipper.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
