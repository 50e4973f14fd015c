/*
 * Reads dealer data from the factory table of the bundled system database through the shared
 * DatabaseHelper. Each method opens the database, runs one query and closes cursor and database.
 * On any exception it prints the stack trace and returns its default: an empty list, null, or true
 * for hasNoData. The methods map between city (Area), brand, dealer name and the DBName key, so
 * callers can go from a city to dealer names and from a name to its key and back.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 4S店相关信息提供
 * 
 */
public class CarFactoryProvider extends DataProvider {

	public CarFactoryProvider(Context context) {
		super(context);
	}

	/**
	 * 是否有数据
	 * 
	 * @return true无数据，false有数据
	 */
	public boolean hasNoData() {
		// Starts as true, so a failed open or query reports no data.
		boolean empty = true;

		try {
			// Any row with an Area counts as data; this is the same query that querySupportCities
			// reads.
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Area from factory";
			Cursor mCursor = db.rawQuery(sql, null);
			if (mCursor.getCount() == 0) {
				empty = true;
			} else {
				empty = false;
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return empty;
	}

	/**
	 * 载入支持的城市列表.
	 * 
	 * @return 支持的城市列表.
	 */
	public List<String> querySupportCities() {
		List<String> cities = new ArrayList<String>();

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Area from factory";
			Cursor mCursor = db.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				cities.add(mCursor.getString(0));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cities;
	}

	/**
	 * 指定城市提供的4s店列表.
	 * 
	 * @param city
	 *            指定的城市.
	 * @return 对应的4s店列表.
	 */
	public List<String> querySupportFactories(String brand, String city) {
		List<String> factories = new ArrayList<String>();

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Name from factory where AgentBrand = ? and Area = ?";
			// String.valueOf turns a null brand or city into the text "null", which is then
			// matched literally instead of failing the bind.
			Cursor mCursor = db.rawQuery(sql, new String[] {
					String.valueOf(brand), String.valueOf(city) });
			while (mCursor.moveToNext()) {
				factories.add(mCursor.getString(0));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return factories;
	}

	/**
	 * Returns the Area of the first row with the given DBName, or null when nothing matches or the
	 * query fails.
	 */
	public String queryFactoryCity(String dbName) {
		String city = null;

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Area from factory where DBName= ?";
			Cursor mCursor = db.rawQuery(sql,
					new String[] { String.valueOf(dbName) });
			if (mCursor.moveToNext()) {
				city = mCursor.getString(0);
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return city;
	}

	/**
	 * Only the first matching row is used, or null is returned when there is none.
	 */
	public String factoryName2DbName(String city, String factoryName) {
		String dbName = null;
		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT DBName from factory where  Name= ? and Area= ?";
			Cursor mCursor = db.rawQuery(sql, new String[] {
					String.valueOf(factoryName), String.valueOf(city) });
			if (mCursor.moveToNext()) {
				dbName = mCursor.getString(0);
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return dbName;
	}

	/**
	 * Reverse of factoryName2DbName: returns the first dealer name stored under the key.
	 */
	public String dbName2FactoryName(String dbName) {
		String factory = null;
		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Name from factory where  DBName= ?";
			Cursor mCursor = db.rawQuery(sql,
					new String[] { String.valueOf(dbName) });
			if (mCursor.moveToNext()) {
				factory = mCursor.getString(0);
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return factory;
	}
}
