/*
 * Tests the settings screens, each opened through open(), which taps a row of the settings list
 * and builds the screen it starts. The tests cover changing the car plate, with a new verification
 * and home display; the notice switches; the background gallery; silencing the startup sound; the
 * online update from version check through download and install; feedback; and DownloadService's
 * stop on a restart without an intent. Every test starts with 京A12345 verified. tearDown drops
 * updated system data only when a test has started the home screen.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.VersionCheck;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.customcomponent.CarPlateEdit;
import com.AlleMex.iAuto.util.DownloadService;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.WebIF;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the test that starts the home screen, so tearDown drops system data only after
	 * that test.
	 */
	private boolean mHomeStarted;

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(false);
		iAutoUtil.userChange(WebIF.UserVerify("京A12345"), true);
	}

	@After
	public void tearDown() throws Exception {
		if (mHomeStarted) {
			TestHost.dropUpdatedSysData();
		}
	}

	@Test
	public void myCarSavesAChangedPlateVerifiesItAndTheHomeScreenShowsIt() throws Exception {
		// The GUID is compared after the plate change, which must replace it.
		String oldGuid = UserInfo.load().getUserGUID();
		Activity car = open(0);
		CarPlateEdit plate = (CarPlateEdit) car.findViewById(R.id.setting_mycar_plate);
		assertEquals("京A12345", plate.getText());
		plate.setText("京C66666");
		car.findViewById(R.id.setting_save_btn).performClick();
		assertEquals("保存成功", message());
		// The new plate is verified asynchronously, so the test polls until the store of 京C66666
		// has been stored.
		assertTrue(TestHost.waitFor(() -> FactoryInfo.load() != null && FactoryInfo.load().getName().equals("北京一汽大众4S店")));
		assertEquals("京C66666", UserInfo.load().getCarNumber());
		assertNotEquals(oldGuid, UserInfo.load().getUserGUID());

		mHomeStarted = true;
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("京C66666", ((TextView) home.findViewById(R.id.main_carnum)).getText().toString());
		assertEquals("北京一汽大众4S店", ((TextView) home.findViewById(R.id.factory_name)).getText().toString());
	}

	@Test
	public void myCarSavesTheFirstPlateAgainAfterAChange() throws Exception {
		Activity car = open(0);
		CarPlateEdit plate = (CarPlateEdit) car.findViewById(R.id.setting_mycar_plate);
		plate.setText("京C66666");
		car.findViewById(R.id.setting_save_btn).performClick();
		assertTrue(TestHost.waitFor(() -> FactoryInfo.load() != null && FactoryInfo.load().getName().equals("北京一汽大众4S店")));
		plate.setText("京A12345");
		car.findViewById(R.id.setting_save_btn).performClick();
		assertTrue(TestHost.waitFor(() -> FactoryInfo.load() != null && FactoryInfo.load().getName().equals("北京一汽奥迪4S店")));
		assertEquals("京A12345", UserInfo.load().getCarNumber());
	}

	@Test
	public void notifySettingSwitchesRestrictionAndTrafficInfo() throws Exception {
		ListView rows = (ListView) open(1).findViewById(R.id.notify_list);
		assertEquals(R.drawable.choice_on, rightIcon(rows, 0));
		shadowOf(rows).performItemClick(0);
		// Row 0 switches the restriction notice and row 1 switches the traffic info notice. Each
		// tap flips the stored flag and the row's icon.
		assertFalse(iAutoSetup.load().isDrvRestrictEnable());
		assertEquals(R.drawable.choice_off, rightIcon(rows, 0));
		shadowOf(rows).performItemClick(1);
		assertFalse(iAutoSetup.load().isTrafficInfoEnable());
		assertEquals(R.drawable.choice_off, rightIcon(rows, 1));

		// with all notices off, the rows show the disabled icons
		iAutoSetup setup = iAutoSetup.load();
		setup.setNotifyEnable(false);
		setup.save();
		// With all notices off, a row still flips its own flag: row 0 is turned back on. Both rows
		// then show the disabled variants of their on or off icons.
		shadowOf(rows).performItemClick(0);
		assertTrue(iAutoSetup.load().isDrvRestrictEnable());
		assertEquals(R.drawable.choice_on_disabled, rightIcon(rows, 0));
		assertEquals(R.drawable.choice_off_disabled, rightIcon(rows, 1));
	}

	@Test
	public void changeBackgroundPickBecomesEveryScreensBackground() throws Exception {
		Activity bg = open(2);
		Gallery gallery = (Gallery) bg.findViewById(R.id.setting_bg_gallery);
		// Positions are zero-based, so position 2 picks the third image, bg3.
		gallery.performItemClick(null, 2, 2);
		assertEquals(R.drawable.bg3, iAutoSetup.load().getCurBackground());
		assertEquals(R.drawable.bg3, background(bg));
		// A newly built SettingActivity also uses the saved background.
		assertEquals(R.drawable.bg3, background(Robolectric.buildActivity(SettingActivity.class).setup().get()));
	}

	@Test
	public void soundRowSilencesTheSplash() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView rows = (ListView) settings.findViewById(R.id.msg_list);
		assertEquals(R.drawable.choice_on, rightIcon(rows, 3));
		shadowOf(rows).performItemClick(3);
		assertFalse(iAutoSetup.load().isStartupSoundEnable());
		assertEquals(R.drawable.choice_off, rightIcon(rows, 3));
		// The left icon stays setting_sound whatever the switch state.
		assertEquals(R.drawable.setting_sound, image(rows.getAdapter().getView(3, null, rows), R.id.common_list_icon));

		// the splash's launch clip plays at volume 0
		MediaPlayer[] player = new MediaPlayer[1];
		// Catches the player that the splash creates and first sets its volume to 1. A left volume
		// of 0 afterwards proves the splash itself lowered it.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			player[0] = mp;
			mp.setVolume(1f, 1f);
		});
		Robolectric.buildActivity(SplashWindow.class).setup();
		assertEquals(0f, shadowOf(player[0]).getLeftVolume(), 0f);
		assertTrue(player[0].isPlaying());
	}

	@Test
	public void onlineUpdateFindsANewerVersionDownloadsAndInstalls() throws Exception {
		Activity update = open(4);
		View check = update.findViewById(R.id.setting_update_check);
		View download = update.findViewById(R.id.setting_update_download);
		assertEquals(View.GONE, download.getVisibility());
		// Tapping the update layout turns the update notice off.
		update.findViewById(R.id.setting_update_layout).performClick();
		assertFalse(iAutoSetup.load().isUpdateNotifyEnable());
		assertEquals(R.drawable.choice_off, image(update.getWindow().getDecorView(), R.id.setting_update_enable));

		check.performClick();
		// The version check runs asynchronously. When the check finishes, the download button
		// replaces the check button.
		assertTrue(TestHost.waitFor(() -> download.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, check.getVisibility());
		assertTrue(((TextView) update.findViewById(R.id.setting_latest_version)).getText().toString().contains("最新版本号：1.1"));
		// The newer version's code, 2, is stored with the check result.
		assertEquals(2, VersionCheck.load().getVersionCode());

		download.performClick();
		// Starting the download finishes the update screen and starts DownloadService with the
		// target path.
		assertTrue(update.isFinishing());
		Intent start = shadowOf(mApp).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		File apk = new File(start.getStringExtra("path"));
		// The service shows its progress notification at once; the download waits for onStart.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, start).create();
		assertEquals("开始下载程序...", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(TestHost.waitFor(() -> shadowOf(nm).getNotification(0) != null));
		Notification progress = shadowOf(nm).getNotification(0);
		assertEquals(R.layout.notification_down, progress.contentView.getLayoutId());
		// The start command runs the download. The install intent then points at the same path.
		service.startCommand(0, 1);

		Intent install = TestHost.nextActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The first two bytes, read as ISO-8859-1, must be "PK", the ZIP signature that every APK
		// file starts with.
		assertEquals("PK", new String(Files.readAllBytes(apk.toPath()), 0, 2, "ISO-8859-1"));
		// After the install is started, the progress notification is removed and the service has
		// stopped itself.
		assertNull(shadowOf(nm).getNotification(0));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		Activity feedback = open(5);
		View submit = feedback.findViewById(R.id.feedback_btn_submit);
		submit.performClick();
		// An empty submit is refused with a dialog.
		assertEquals("请填写您的宝贵建议！", message());
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望支持更多城市的违章查询");
		submit.performClick();
		// The send is asynchronous, so the test polls until the thank-you message becomes the
		// latest dialog.
		assertTrue(TestHost.waitFor(() -> "谢谢您的宝贵意见，我们将尽快做出反馈！".equals(message())));
	}

	/** Taps a row of the settings list and starts the screen it opens. */
	private Activity open(int row) throws Exception {
		// Builds the settings screen, taps the given row, and builds whichever activity the row
		// started from that intent.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf((ListView) settings.findViewById(R.id.msg_list)).performItemClick(row);
		Intent next = shadowOf(settings).getNextStartedActivity();
		// Turns the intent's component name into an Activity class and passes the intent on, so
		// the screen gets its extras.
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
	}

	private static int rightIcon(ListView rows, int row) {
		return image(rows.getAdapter().getView(row, null, rows), R.id.common_list_right_icon);
	}

	private static int image(View parent, int id) {
		// The resource ID that the image's drawable was created from.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int background(Activity activity) {
		// The first child of the content view is the root of the activity's own layout, whose
		// background is read.
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(root.getBackground()).getCreatedFromResId();
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown yet.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void downloadServiceRestartedWithoutIntentStopsAndClearsItsNotification() throws Exception {
		// A killed sticky service is restarted by the system with a null intent.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is shown at create time, before any start command.
		assertTrue(TestHost.waitFor(() -> shadowOf(nm).getNotification(0) != null));
		// Calls onStartCommand directly with a null intent, which mimics the system's restart of
		// the service.
		service.get().onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Destroying the service removes notification 0, and the test polls until it is gone.
		assertTrue(TestHost.waitFor(() -> shadowOf(nm).getNotification(0) == null));
	}
}
