/*
 * Names of the bundled database files, used as keys by DatabaseHelper.
 */
package com.AlleMex.iAuto.db;

public class DbName {
	public static String SYS_DATA = "sys.db";
	public static String CITY_DATA = "city.db";
	public static String SYS_DATA_URL = "sys.png";
}
