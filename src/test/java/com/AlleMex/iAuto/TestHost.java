/*
 * setUp replaces the server and publishes its url in the iauto.server system property, then clears
 * the LocRefresh and LocationHandler statics by reflection. waitFor is the common polling loop: it
 * advances the main looper in 100 ms steps and sleeps the real thread, so that both posted tasks
 * and background threads make progress. nextActivity and dropUpdatedSysData are built on it.
 */
package com.AlleMex.iAuto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.AlleMex.iAuto.db.DatabaseHelper;
import com.AlleMex.iAuto.location.LocRefresh;
import com.AlleMex.iAuto.location.LocationHandler;

import iauto.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part shared by the tests: a fresh stand-in server that the app is pointed at, fresh
 * location singletons, the real clock, the media player's clip length, and waiting for background work.
 */
public class TestHost {
	/**
	 * The last server started, kept so that the next setUp can stop it.
	 */
	private static StubServer sServer;

	/** Call first in each test (or its @Before). freshDatabases: deletes the copied databases too. */
	public static StubServer setUp(boolean freshDatabases) throws Exception {
		// Each test gets a server of its own: bookings, reminds and messages change its state.
		if (sServer != null) {
			sServer.stop();
		}
		// The property is set only after start, so it always carries this server's url.
		sServer = StubServer.start(0);
		System.setProperty("iauto.server", sServer.url());
		// As in a new process: no location session, best fix or system service carries over.
		Field listeners = LocRefresh.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		for (Field f : new Field[] { LocRefresh.class.getDeclaredField("instance"),
				LocationHandler.class.getDeclaredField("sHandler") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		// Robolectric's clock starts near 0; the app's dates need the real one.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Every data source reports a 300 ms clip with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(300, 0));
		if (freshDatabases) {
			// delete() returns false when a file is absent, and that result is ignored.
			new File("/data/data/com.AlleMex.iAuto/databases/sys.db").delete();
			new File("/data/data/com.AlleMex.iAuto/databases/city.db").delete();
		}
		return sServer;
	}

	/** After a test that opened the home screen: waits for its system-data update, then drops the newer sys.db. */
	public static void dropUpdatedSysData() throws Exception {
		String sysDb = "/data/data/com.AlleMex.iAuto/databases/sys.db";
		// Done when sys.db reports version 10 and sys.png is gone; the boolean from waitFor is
		// ignored, so after 10 s the file is deleted anyway.
		waitFor(() -> DatabaseHelper.getDBFileVersion(sysDb) == 10
				&& !RuntimeEnvironment.getApplication().getFileStreamPath("sys.png").exists());
		new File(sysDb).delete();
	}

	/** Idles the main looper and lets background threads run until the condition holds (10 s at most). */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Each of the 100 rounds advances 100 ms of looper time and then sleeps 100 ms, so the
		// loop gives up after about 10 s of each.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/** Waits for the next activity the app starts; null when none comes within 10 s. */
	public static Intent nextActivity() throws Exception {
		final Intent[] next = new Intent[1];
		// The assignment sits inside the condition, so next keeps the intent that the successful
		// call took off the started-activity queue.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}
}
