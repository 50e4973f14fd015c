/*
 * Looks up cities in the separate city database: a prefix search that returns city and province
 * name pairs, and an exact-name lookup of a city's code.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CityDataProvider extends DataProvider {

	/**
	 * Joins each city to its province and tests one pattern against full pinyin, pinyin initials
	 * and the city name; results are ordered by province id.
	 */
	private static final String citysearch_format = "select cityname,provincename from city inner join province on city.provinceid = province.provinceid where pycityname like ? or pyshort like ? or cityname like ? order by city.provinceid";

	public CityDataProvider(Context context) {
		super(context);
	}

	public List<Pair<String, String>> queryCityName(String cityName) {
		List<Pair<String, String>> cities = new ArrayList<Pair<String, String>>();

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.CITY_DATA);
			// prefix match on pinyin, pinyin initials or city name
			String pattern = cityName + "%";
			// Example: the input "sh" becomes "sh%". Any % or _ in the input still acts as a LIKE
			// wildcard.
			Cursor mCursor = db.rawQuery(citysearch_format, new String[] {
					pattern, pattern, pattern });
			while (mCursor.moveToNext()) {
				cities.add(new Pair<String, String>(mCursor.getString(0),
						mCursor.getString(1)));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cities;
	}

	/**
	 * Returns the citycode column of the first exact cityname match, or null when nothing matches
	 * or the query fails.
	 */
	public String queryCityCode(String cityName) {
		String cityCode = null;

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.CITY_DATA);
			Cursor mCursor = db.query("city", null, "cityname = ?",
					new String[] { cityName }, null, null, null);
			if (mCursor != null && mCursor.moveToNext()) {
				cityCode = mCursor.getString(mCursor
						.getColumnIndex("citycode"));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return cityCode;
	}
}
