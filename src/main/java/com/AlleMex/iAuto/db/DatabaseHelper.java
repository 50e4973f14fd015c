/*
 * Provides the app's read-only SQLite databases, which ship as raw resources and are copied to the
 * app's database folder on first use. openDataBase copies a file that is missing and, for the
 * system database only, copies it again when its stored user version is below DB_VERSION. A single
 * instance is shared through Instance. openDataBase and close lock on that instance, and
 * copyDataBase locks on the class. The last opened database is kept in myDataBase so that close
 * can close it.
 */
package com.AlleMex.iAuto.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.AlleMex.iAuto.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {
	/**
	 * Created by the first Instance call with that call's context, then reused.
	 */
	private static DatabaseHelper sDBHelper;

	private static final String DB_PATH = "/data/data/com.AlleMex.iAuto/databases/";
	private SQLiteDatabase myDataBase;
	private Context context;
	
	/**
	 * A system database whose user version is below this number is replaced with the bundled copy.
	 */
	private static final int DB_VERSION = 9;

	public static synchronized DatabaseHelper Instance(Context context) {
		if (sDBHelper == null) {
			sDBHelper = new DatabaseHelper(context);
		}
		return sDBHelper;
	}

	private DatabaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the file for dbName with the stream's bytes and creates the folder if needed; null
	 * arguments do nothing. The stream is read to its end but not closed, so the caller still owns
	 * it.
	 */
	public static synchronized void copyDataBase(String dbName,
			InputStream myInput) throws IOException {
		if (dbName == null || myInput == null) {
			return;
		}

		String dbPath = getDBPath(dbName);
		File dbFile = new File(dbPath);
		if (dbFile.exists()) {
			dbFile.delete();
		}

		File dbPathDir = new File(DB_PATH);
		dbPathDir.mkdirs();

		dbFile.createNewFile();

		OutputStream myOutput = new FileOutputStream(dbPath);
		try {
			byte[] buffer = new byte[1024];

			int length;

			// read returns -1 at the end of the stream, which ends the loop.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
		} catch (IOException e) {
			// A partial copy is removed, so the next open copies again.
			dbFile.delete();
			throw e;
		} finally {
			myOutput.close();
		}
	}

	public synchronized SQLiteDatabase openDataBase(String dbName)
			throws IOException {
		String dbPath = getDBPath(dbName);
		InputStream myInput = getRawData(dbName);
		try {
			// A file that already exists is reused as it is, without copying.
			if (!new File(dbPath).exists()) {
				copyDataBase(dbName, myInput);
			}
			myDataBase = SQLiteDatabase.openDatabase(dbPath, null,
					SQLiteDatabase.OPEN_READONLY);
			// The version check covers only the system database; the city database is copied only
			// when its file is missing.
			if (dbName.equals(DbName.SYS_DATA) && myDataBase.getVersion() < DB_VERSION) {
				myDataBase.close();
				copyDataBase(dbName, myInput);
				myDataBase = SQLiteDatabase.openDatabase(dbPath, null,
						SQLiteDatabase.OPEN_READONLY);
			}
		} finally {
			// The resource stream is closed whether or not a copy took place.
			if (myInput != null) {
				myInput.close();
			}
		}
		return myDataBase;
	}

	/**
	 * Reads the user version of any database file, giving -1 when the file can't be opened.
	 */
	public static int getDBFileVersion(String dbPath) {
		int version = -1;
		try {
			SQLiteDatabase myDataBase = SQLiteDatabase.openDatabase(dbPath,
					null, SQLiteDatabase.OPEN_READONLY);
			version = myDataBase.getVersion();
			myDataBase.close();
		} catch (Exception e) {
			version = -1;
		}
		return version;
	}

	/**
	 * Goes through openDataBase, so it may copy the bundled file first; any failure gives 0.
	 */
	public int getDBVersion(String dbName) {
		int version = 0;
		try {
			SQLiteDatabase myDataBase = openDataBase(dbName);
			version = myDataBase.getVersion();
			myDataBase.close();
		} catch (Exception e) {
			version = 0;
		}
		return version;
	}

	private static String getDBPath(String dbName) {
		return DB_PATH + dbName;
	}

	/**
	 * Maps a database name to its bundled raw resource; an unknown name gives null, which
	 * copyDataBase treats as nothing to copy.
	 */
	private InputStream getRawData(String dbName) {
		if (DbName.CITY_DATA.equals(dbName)) {
			return this.context.getResources().openRawResource(R.raw.city);
		} else if (DbName.SYS_DATA.equals(dbName)) {
			return this.context.getResources().openRawResource(R.raw.sys_data);
		}

		return null;
	}

	public synchronized void close() {
		if (myDataBase != null) {
			myDataBase.close();
		}
	}
}
