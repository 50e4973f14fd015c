/*
 * Checks that opening MainActivity with a stored user replaces the shipped system database
 * (version 9) with a downloaded version 10. It then checks that the app status text and
 * CarFactoryProvider reflect the new data. tearDown deletes the database file after each test, so
 * the next test starts again from the shipped copy.
 */
package com.AlleMex.iAuto.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.AlleMex.iAuto.TestHost;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.db.CarFactoryProvider;
import com.AlleMex.iAuto.db.DatabaseHelper;
import com.AlleMex.iAuto.db.DbName;
import com.AlleMex.iAuto.util.iAutoUtil;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SysDataUpdateTest {
	/**
	 * The on-device path of the system database. Its file version is polled below and the file is
	 * deleted in tearDown.
	 */
	private static final String SYS_DB = "/data/data/com.AlleMex.iAuto/databases/sys.db";
	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// later tests get the shipped version 9 again
		new File(SYS_DB).delete();
	}

	@Test
	public void homeScreenDownloadsTheNewerSystemDataAndTheProvidersReadIt() throws Exception {
		TestHost.setUp(true);
		new UserInfo("京B54321").save();
		// Precondition: before MainActivity runs, the system database is the shipped version 9.
		assertEquals(9, DatabaseHelper.Instance(mApp).getDBVersion(DbName.SYS_DATA));

		Robolectric.buildActivity(MainActivity.class).setup();
		// copied once the download (sys.png) is replaced and removed
		assertTrue(TestHost.waitFor(() -> DatabaseHelper.getDBFileVersion(SYS_DB) == 10
				&& !mApp.getFileStreamPath(DbName.SYS_DATA_URL).exists()));
		// The status text reports data version 10, read from the replaced database.
		assertEquals("（数据版本10）", iAutoUtil.getAppStatus());
		// A lookup by database name through the provider, showing it now answers from the replaced
		// data.
		assertEquals("北京一汽大众4S店", new CarFactoryProvider(mApp).dbName2FactoryName("bj_vw_4s"));
	}
}
