/*
 * Static helpers for an Android app: unit conversion, app version and device queries, an install
 * intent for a package file, a planar distance estimate, weekday and leap-year lookups, URL
 * downloads and Base64 file encoding. Methods without a Context argument reach the application
 * through MyApplication.instance(), so that instance must exist before they run. The version,
 * distance and encoding helpers catch their failures and return a fallback (0, an empty string, -1
 * or null), while the downloads print the exception instead.
 */
package com.AlleMex.iAuto.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.AlleMex.iAuto.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.GregorianCalendar;

public class UtilTools {
	/**
	 * Adding 0.5 before the cast rounds positive results to nearest: 3 dip at density 1.5 gives
	 * 4.5 + 0.5 = 5.
	 */
	public static int Dip2Pixels(Context ctx,float dip){
		float density = ctx.getResources().getDisplayMetrics().density;
		return (int)(dip * density + 0.5f);
	}
	/**
	 * Same rounding with the density passed in, for callers that have no Context.
	 */
	public static int Dip2Pixels(float density,float dip){
		return (int)(dip * density + 0.5f);
	}
	public static boolean isNullString(String str){
		if(str == null || str.equals("")){
			return true;
		}
		return false;
	}
	
	/**
	 * Reads versionCode of the app's own package, leaving 0 if the package lookup throws.
	 */
	public static int getAppVersion() {
		int versionCode = 0;
		Context context = MyApplication.instance();
		
        String pkName = context.getPackageName();
        try {
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }
	
	/**
	 * Same lookup for versionName; an empty string comes back when it fails.
	 */
	public static String getAppVersionName() {
		Context context = MyApplication.instance();
		
        String pkName = context.getPackageName();
        String versionName = "";
        try {
        	versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
	public static String getIMEI(){
		TelephonyManager tm = (TelephonyManager) MyApplication.instance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	/**
	 * Only builds the intent, and the caller must start it; FLAG_ACTIVITY_NEW_TASK lets it be
	 * started from a non-activity context.
	 */
	public static Intent setupApp(String savePath) {
		// 真正安装的代码
		File soft = new File(savePath);
		Uri uri = Uri.fromFile(soft);
		Intent apkintent = new Intent(Intent.ACTION_VIEW);
		apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		apkintent.setDataAndType(uri, "application/vnd.android.package-archive");
		return apkintent;
	}
	//计算两点间距离
	public static double calcDistance(String start_x, String start_y, String end_x, String end_y) {
		// Stays -1 when any of the four strings is not a number, so a negative result marks bad
		// input.
		double rst = -1;
		try {
			double x1 = Double.parseDouble(start_x);
			double x2 = Double.parseDouble(end_x);
			double y1 = Double.parseDouble(start_y);
			double y2 = Double.parseDouble(end_y);

			double jl_wd = 111712.69150641056;
			double jl_jd = 102834.74258026089;

			// Each axis difference is scaled by its own fixed factor, then Pythagoras combines
			// them: start_x 30.000 and end_x 30.001 with equal y give a ≈ 111.71 and b = 0, so the
			// result is about 111.71.
			double a = Math.abs(x1 - x2) * jl_wd;
			double b = Math.abs(y1 - y2) * jl_jd;

			rst = Math.sqrt((a * a) + (b * b));
		} catch (NumberFormatException e) {
		}
		return rst;
	}
	/**
	 * 1 is Sunday through 7 Saturday, the numbering of Calendar.DAY_OF_WEEK; any other number
	 * gives null.
	 */
	public static String num2week(int num){
		if(1 == num){
			return "周日";
		}else if(2 == num){
			return "周一";
		}else if(3 == num){
			return "周二";
		}else if(4 == num){
			return "周三";
		}else if(5 == num){
			return "周四";
		}else if(6 == num){
			return "周五";
		}else if(7 == num){
			return "周六";
		}
		return null;
	}
	/**
	 * The calendar serves only for its leap-year rule: 2000 gives 366, 1900 gives 365.
	 */
	public static int getYearDays(int year){
		GregorianCalendar cal = new GregorianCalendar();
		if(cal.isLeapYear(year)){
			return 366;
		}else{
			return 365;
		}
	}
	/**
	 * Takes the text after the last slash, so a/b/c.apk gives c.apk; split drops trailing empty
	 * parts, so a URL ending in a slash yields the segment before it, and a query string stays
	 * attached.
	 */
	public static String fnameFromUrl(String url){
		String [] saveNameTmp = url.split("/");
		return  saveNameTmp[saveNameTmp.length-1];
	}
	public static void saveUrlFile(String urlPath, String destPath){
		InputStream is = null;
		FileOutputStream os = null;
		try {
			URL url = new URL(urlPath);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
			long length = conn.getContentLength();
			iAutoUtil.writeLog(iAutoUtil.LOG_NET, urlPath+":\t"+length);
			
			// An existing file is removed and recreated so the download replaces it rather than
			// appending.
			File f = new File(destPath);
			if(f.exists()){
				f.delete();
			}
			f.createNewFile();
			os = new FileOutputStream(f);
			
			byte[] buffer = new byte[1024];  
            int readNum = 0;  
            // Copies up to 1024 bytes per read until read returns -1 at end of stream.
            while(-1 != readNum)  {
            	readNum = is.read(buffer);
            	if(-1 != readNum){
            		os.write(buffer, 0, readNum);  
            		os.flush();  
            	}
            }
            
		} catch (Exception e) {
			// A failure is printed and leaves no file at destPath, which is the caller's signal.
			e.printStackTrace();
			new File(destPath).delete();
		} finally {
			try {
				if (os != null) os.close();
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Names the file after the URL's last segment and hands the stream to FileManager.saveFile; an
	 * empty segment skips the download, and errors are only printed.
	 */
	public static void saveUrlFile(String urlPath){
		try {
			String saveFileName = fnameFromUrl(urlPath);
			if(saveFileName == null || saveFileName.equals("")){
				return;
			}
			URL url = new URL(urlPath);
			URLConnection conn = url.openConnection();
			InputStream is = conn.getInputStream();
			long length = conn.getContentLength();
			iAutoUtil.writeLog(iAutoUtil.LOG_NET, urlPath+":\t"+length);
			
			Context context = MyApplication.instance();
			FileManager.saveFile(context, fnameFromUrl(urlPath), is);
			
            is.close();
            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the whole file into one buffer sized from its length and encodes it with
	 * Base64.DEFAULT, which inserts line breaks; null comes back for a null path, a missing file
	 * or an exception.
	 */
	public static String base64Encoder(String filepath){
		String rst = null;
		if (filepath != null) {
			File f = new File(filepath);
			if (f.exists()) {
				try {
					FileInputStream in = new FileInputStream(f);
					byte[] buff = new byte[(int) f.length()];
					in.read(buff);
					in.close();

					rst = Base64.encodeToString(buff, Base64.DEFAULT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rst;
	}
	/**
	 * Each call measures milliseconds since the previous call, or since construction for the
	 * first, and moves the baseline to now, so successive calls time consecutive spans.
	 */
	public static class PerformanceTester{
		long last_time = System.currentTimeMillis();
		
		public void print_interval(String pre){
			long cur = System.currentTimeMillis();
			long interval = cur - last_time;
			last_time = cur;
			System.out.println(pre + " " +interval);
		}
		public long get_interval(){
			long cur = System.currentTimeMillis();
			long interval = cur - last_time;
			last_time = cur;
			return interval;
		}
	}
}
