/*
 * Base for the query classes, giving each the context and the shared DatabaseHelper.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;

/**
 * 查询从数据库查询数据的基类.
 * 
 */
public abstract class DataProvider {
	protected Context context;
	protected DatabaseHelper mDatabase;

	public DataProvider(Context context) {
		this.context = context;
		mDatabase = DatabaseHelper.Instance(context);
	}
}
