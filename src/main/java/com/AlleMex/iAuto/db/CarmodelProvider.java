/*
 * Reads brand, manufacturer and model lists from the carmodel table in the system database. The
 * lists form a drill-down: queryBrands gives brands, queryFactorys the manufacturers of one brand,
 * and queryModels the models of a brand and manufacturer pair. Each method opens, queries and
 * closes the database itself. On any exception it prints the stack trace and returns what it has
 * collected so far, or null for queryBrand.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取车辆的相关信息数据(如车辆的品牌,车系,车型)
 * 
 */
public class CarmodelProvider extends DataProvider {

	public CarmodelProvider(Context context) {
		super(context);
	}

	/**
	 * 查询品牌.
	 * 
	 * @param isCommon
	 *            是否常用品牌.
	 * @return 品牌名称列表.
	 */
	public List<String> queryBrands(boolean isCommon) {
		List<String> brands = new ArrayList<String>();

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql;
			// BrandSort = 1 selects the common brands and any other value selects the rest; both
			// queries are ordered by BrandPingying.
			if (isCommon) {
				sql = "select DISTINCT Brand from carmodel where BrandSort = 1 order by BrandPingying";
			} else {
				sql = "select DISTINCT Brand from carmodel where BrandSort <> 1 order by BrandPingying";
			}
			Cursor mCursor = db.rawQuery(sql, null);
			while (mCursor.moveToNext()) {
				brands.add(mCursor.getString(0));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return brands;
	}

	public List<String> queryFactorys(String brand) {
		List<String> factorys = new ArrayList<String>();

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			// DISTINCT keeps one entry per manufacturer, listed in FactorySort order.
			String sql = "select DISTINCT Factory from carmodel where Brand=? order by FactorySort";
			Cursor mCursor = db.rawQuery(sql,
					new String[] { String.valueOf(brand) });
			while (mCursor.moveToNext()) {
				factorys.add(mCursor.getString(0));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return factorys;
	}

	public List<String> queryModels(String brand, String factory) {
		List<String> models = new ArrayList<String>();

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Model from carmodel where Brand=? and Factory=? order by Model";
			Cursor mCursor = db.rawQuery(sql, new String[] {
					String.valueOf(brand), String.valueOf(factory) });
			while (mCursor.moveToNext()) {
				models.add(mCursor.getString(0));
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return models;
	}

	/**
	 * 根据车型查询车辆品牌
	 * 
	 * @param carmodel
	 *            车型
	 * @return 车辆品牌
	 */
	public String queryBrand(String carmodel) {
		// Returns the Factory column of the first row whose Model matches, or null when nothing
		// matches or the query fails.
		String brand = null;

		try {
			SQLiteDatabase db = mDatabase.openDataBase(DbName.SYS_DATA);
			String sql = "select DISTINCT Factory from carmodel where Model=?";
			Cursor mCursor = db.rawQuery(sql,
					new String[] { String.valueOf(carmodel) });
			if (mCursor.moveToNext()) {
				brand = mCursor.getString(0);
			}

			mCursor.close();
			db.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return brand;
	}
}
