/*
 * Each test begins with TestHost.setUp(true), which starts a new server and deletes the copied
 * city.db and sys.db, so earlier tests leave nothing behind. The assertions compare exact lists,
 * in order, against the shipped data.
 */
package com.AlleMex.iAuto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.AlleMex.iAuto.TestHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The providers' queries on the shipped city.db and sys.db. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {
	private final Context mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestHost.setUp(true);
	}

	@Test
	public void citySearchByPinyinOrInitialsAndCode() {
		CityDataProvider cities = new CityDataProvider(mApp);
		// "sh" is 上海's initials and the start of 深圳's, 汕头's, 沈阳's and 石家庄's pinyin; ordered by province
		assertEquals(Arrays.asList(Pair.create("上海", "上海"), Pair.create("深圳", "广东"), Pair.create("汕头", "广东"),
				Pair.create("沈阳", "辽宁"), Pair.create("石家庄", "河北")), cities.queryCityName("sh"));
		// The code is looked up by the exact city name.
		assertEquals("101280601", cities.queryCityCode("深圳"));
	}

	@Test
	public void carModelsAndStores() {
		CarmodelProvider models = new CarmodelProvider(mApp);
		// true and false split the brands into two separate lists; in the shipped data, 斯巴鲁 is the
		// only brand on the false side.
		assertEquals(Arrays.asList("奥迪", "大众", "丰田"), models.queryBrands(true));
		assertEquals(Arrays.asList("斯巴鲁"), models.queryBrands(false));
		// Factories are listed by brand, and models by brand and factory; queryBrand maps a model
		// back to a factory-level name, 上海大众 rather than 大众.
		assertEquals(Arrays.asList("一汽大众", "上海大众"), models.queryFactorys("大众"));
		assertEquals(Arrays.asList("奥迪A4L", "奥迪Q5"), models.queryModels("奥迪", "一汽奥迪"));
		assertEquals("上海大众", models.queryBrand("帕萨特"));

		CarFactoryProvider stores = new CarFactoryProvider(mApp);
		assertFalse(stores.hasNoData());
		assertEquals(Arrays.asList("北京", "上海"), stores.querySupportCities());
		assertEquals(Arrays.asList("北京一汽大众4S店"), stores.querySupportFactories("一汽大众", "北京"));
		// Store names and db names convert both ways, and the db name alone also gives the store's
		// city.
		assertEquals("bj_vw_4s", stores.factoryName2DbName("北京", "北京一汽大众4S店"));
		assertEquals("上海大众4S店", stores.dbName2FactoryName("sh_vw_4s"));
		assertEquals("上海", stores.queryFactoryCity("sh_vw_4s"));
	}

	@Test
	public void violationFormsAuthoritiesAndInsurers() {
		ViolationCityProvider violation = new ViolationCityProvider(mApp);
		assertEquals(Arrays.asList("北京", "上海"), violation.querySupportCitys());
		ViolationCityProvider.CityViolationInfo sh = violation.queryCityViolationFields("上海");
		// 沪 without letters: every letter allowed
		assertEquals(Arrays.asList("沪"), sh.mapKeys);
		// The key is present with a null value, which is not the same as an absent key.
		assertTrue(sh.plateBounds.containsKey("沪") && sh.plateBounds.get("沪") == null);
		List<String> fields = new ArrayList<String>();
		for (ViolationCityProvider.ViolationField f : sh.inputFields) {
			// Each field is shown as its JSON key followed by its type number, for example
			// Password followed by 2.
			fields.add(f.fieldJson + f.fieldType);
		}
		assertEquals(Arrays.asList("EngineNumber0", "CarCode0", "Password2"), fields);

		TrafficAdminProvider admins = new TrafficAdminProvider(mApp);
		assertEquals(Arrays.asList("北京", "上海"), admins.querySupportCitys());
		// Two authorities for 上海, and the first is 上海市公安局交通警察总队.
		List<TrafficAdminProvider.TrafficAdminInfo> sha = admins.queryAdminInCity("上海");
		assertEquals(2, sha.size());
		assertEquals("上海市公安局交通警察总队", sha.get(0).adminName);

		InsuranceCompanyProvider insurers = new InsuranceCompanyProvider(mApp);
		// Insurers come in the order the data lists them, and the phone number is read by company
		// name.
		assertEquals(Arrays.asList("中国人保财险", "中国平安", "中国太平洋保险"), insurers.queryCompanies());
		assertEquals("95511", insurers.getCompanyCall("中国平安"));
	}

	@Test
	public void restrictionOnlyForTodaysDigits() throws Exception {
		// A sys.db of its own: this year, 3/8 today and 4/9 every other day
		Calendar now = Calendar.getInstance();
		// The value built here is the year, a colon, and then one comma-separated entry per day of
		// the year, 366 entries in a leap year, with today's entry being 3/8.
		StringBuilder days = new StringBuilder(now.get(Calendar.YEAR) + ":");
		for (int d = 1; d <= now.getActualMaximum(Calendar.DAY_OF_YEAR); d++) {
			days.append(d == 1 ? "" : ",").append(d == now.get(Calendar.DAY_OF_YEAR) ? "3/8" : "4/9");
		}
		File file = new File("/data/data/com.AlleMex.iAuto/databases/sys.db");
		file.getParentFile().mkdirs();
		// Written at the path of the copied database before any provider opens it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			db.execSQL("CREATE TABLE offencecity(CityId INTEGER, CityName TEXT, DrvRestrictDay TEXT)");
			db.execSQL("INSERT INTO offencecity VALUES(1, '北京', ?)", new Object[] { days.toString() });
			// The version is set and the database is closed before the provider is built.
			db.setVersion(9);
			db.close();
			DrivingRestrictProvider restrict = new DrivingRestrictProvider(mApp);
			// A plate ending in 8 matches today's 3/8, which is returned; a plate ending in 4
			// appears only on other days, so today gives null.
			assertEquals("3/8", restrict.getRestrictInfo("北京", "京A12348"));
			assertNull(restrict.getRestrictInfo("北京", "京A12344"));
		} finally {
			// Deleted in finally, so a failing assertion does not leave this made-up sys.db for
			// later tests.
			file.delete();
		}
	}
}
