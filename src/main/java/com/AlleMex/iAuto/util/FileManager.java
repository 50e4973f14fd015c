/*
 * Keeps app state in private internal files. saveData writes an object with Java serialization to
 * a file whose name getDataFileName picks from the object's class. loadData reads it back as the
 * requested class, and clearData deletes it. saveFile and loadFile do the same for raw byte
 * streams under caller-chosen names. Every public method is static synchronized, so calls within
 * the process run one at a time.
 */
package com.AlleMex.iAuto.util;

import android.content.Context;

import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.BookNotify;
import com.AlleMex.iAuto.bean.CommonNotify;
import com.AlleMex.iAuto.bean.DrvRestrictNotify;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.InsuranceCheckInfo;
import com.AlleMex.iAuto.bean.MaintainStandard;
import com.AlleMex.iAuto.bean.MovementList;
import com.AlleMex.iAuto.bean.RemindInfo;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.VersionCheck;
import com.AlleMex.iAuto.bean.ViolationRecord;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.location.MyLocation;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FileManager {

	/**
	 * These names locate saved data. Renaming one leaves the existing data for that class unfound,
	 * and loadData then returns null.
	 */
	private static String IAUTO_SETUP = "setup";
	private static String USER_INFO_FILE = "userinfo";
	private static String FACTORY_INFO_FILE = "factoryinfo";
	private static String REMIND_NOTIFY_FILE = "remindnotify";
	private static String BOOK_NOTIFY_FILE = "booknotify";
	private static String MAINTAIN_STANDARD = "maintainstandard";
	private static String BOOK_INFO_FILE = "bookinfo";
	private static String LAST_WEATHER_INFO = "lastweahterinfo";
	private static String ANNUAL_CHECK_NOTIFY_FILE = "annualcheck";
	private static String INSURANCE_CHECK_NOTIFY_FILE = "insurancecheck";
	private static String LAST_LOCATION_INFO = "lastlocationinfo";
	private static String LAST_VIOLATION_QUERY = "lastviolationquery";
	private static String MOVEMENT_LIST = "movements";
	private static String LATEST_VERSION_INFO = "versioninfo";
	private static String DRIVE_RESTRICT_NOTIFY = "drvrestrictnotify";
	private static String COMMON_NOTIFY = "commonnotify";
	private static String VIOLATION_RECORD = "violation_record";
	
	public static synchronized boolean saveData(Context context, Object data) {
		boolean result = false;
		// Uses the exact runtime class, so a subclass of a mapped type finds no name. A null data
		// throws here, outside the try.
		String filename = getDataFileName(data.getClass());
		try {
			// The old file is removed before writing, so if writing then fails the previous copy
			// is already gone and false is returned.
			context.deleteFile(filename);
			FileOutputStream f = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream obj_out = new ObjectOutputStream(f);
			obj_out.writeObject(data);
			obj_out.close();
			f.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static synchronized <T> T loadData(Context context, Class<T> clz) {
		Object data = null;
		String filename = getDataFileName(clz);
		try (FileInputStream f = context.openFileInput(filename)) {
			ObjectInputStream obj_in = new ObjectInputStream(f);
			data = obj_in.readObject();
			obj_in.close();
		} catch (Exception e) {
			// missing or unreadable data yields null
			data = null;
		}
		// Unchecked cast: a stored object of another type is not caught here and fails only where
		// the caller uses it as T.
		return (T) data;
	}

	public static synchronized void clearData(Context context, Class<?> clz) {
		String filename = getDataFileName(clz);
		context.deleteFile(filename);
	}

	private static String getDataFileName(Class<?> clz) {
		// Tests the classes in order and returns the first match, or null for an unmapped class.
		// Any plain HashMap matches, so saveData(context, new HashMap()) writes
		// "lastviolationquery".
		return iAutoSetup.class.equals(clz) ? IAUTO_SETUP : (UserInfo.class.equals(clz) ? USER_INFO_FILE : (FactoryInfo.class.equals(clz) ? FACTORY_INFO_FILE :
				(RemindInfo.class.equals(clz) ? REMIND_NOTIFY_FILE : (BookNotify.class.equals(clz) ? BOOK_NOTIFY_FILE : (BookInfo.class.equals(clz) ? BOOK_INFO_FILE : 
					(WeatherForecastInfo.class.equals(clz) ? LAST_WEATHER_INFO : (MaintainStandard.class.equals(clz) ? MAINTAIN_STANDARD : MyLocation.class.equals(clz) ? LAST_LOCATION_INFO : 
						(AnnualCheckInfo.class.equals(clz) ? ANNUAL_CHECK_NOTIFY_FILE : (HashMap.class.equals(clz) ? LAST_VIOLATION_QUERY : (MovementList.class.equals(clz) ? MOVEMENT_LIST :
							(VersionCheck.class.equals(clz) ? LATEST_VERSION_INFO : (InsuranceCheckInfo.class.equals(clz) ? INSURANCE_CHECK_NOTIFY_FILE : DrvRestrictNotify.class.equals(clz) ? DRIVE_RESTRICT_NOTIFY :
								(CommonNotify.class.equals(clz) ? COMMON_NOTIFY : (ViolationRecord.class.equals(clz) ? VIOLATION_RECORD : null))))))))))))));
	}

	public static synchronized boolean saveFile(Context context, String filename, InputStream in) {
		boolean result = false;
		// A null or empty name returns false without touching storage.
		if(filename == null || filename.equals("")){
			return result;
		}
		
		try {
			context.deleteFile(filename);
			
			// Copies in until end of stream in 1024-byte chunks; the caller's stream is read but
			// not closed here.
			try (FileOutputStream f = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			    byte[] buf = new byte[1024]; 
			    int numread; 
			    while ((numread = in.read(buf)) != -1) { 
			    	f.write(buf, 0, numread); 
			    } 
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			context.deleteFile(filename); // 不留下不完整的文件
		}
		return result;
	}
	
	/**
	 * Returns an open stream that the caller must close, or null after logging when the file
	 * cannot be opened, for example when it was never saved.
	 */
	public static synchronized InputStream loadFile(Context context, String filename) {
		InputStream ins = null;
		try {
			ins = context.openFileInput(filename);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ins;
	}
	
}
