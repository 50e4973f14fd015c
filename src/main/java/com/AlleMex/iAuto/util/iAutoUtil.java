/*
 * Static helpers shared by screens, services and the weather widget. The plate checks and
 * check-date maths depend only on their arguments and the clock. userChange, updateSysData and
 * getBoardInfo read and write the locally saved beans through their load, save and clear methods
 * and through FileManager. updateSysData and fetchWeather call remote services, while appUpdate
 * hands its download to DownloadService. Most helpers take their Context from
 * MyApplication.instance() instead of a parameter.
 */
package com.AlleMex.iAuto.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.AlleMex.iAuto.MyApplication;
import com.AlleMex.iAuto.bean.AnnualCheckInfo;
import com.AlleMex.iAuto.bean.BookInfo;
import com.AlleMex.iAuto.bean.BookNotify;
import com.AlleMex.iAuto.bean.DrvRestrictNotify;
import com.AlleMex.iAuto.bean.FactoryInfo;
import com.AlleMex.iAuto.bean.InsuranceCheckInfo;
import com.AlleMex.iAuto.bean.MaintainStandard;
import com.AlleMex.iAuto.bean.MovementList;
import com.AlleMex.iAuto.bean.RemindInfo;
import com.AlleMex.iAuto.bean.SysDataCheck;
import com.AlleMex.iAuto.bean.UserInfo;
import com.AlleMex.iAuto.bean.ViolationRecord;
import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.bean.iAutoSetup;
import com.AlleMex.iAuto.db.DatabaseHelper;
import com.AlleMex.iAuto.db.DbName;
import com.AlleMex.iAuto.db.DrivingRestrictProvider;
import com.AlleMex.iAuto.webservice.WebIF;
import com.AlleMex.iAuto.widget.WeatherWidget;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用级的工具方法：日志、车牌、年审日期、换车、系统数据与程序更新、天气和桌面小部件。
 */
public class iAutoUtil {

	// 日志类型即 Log 的 tag
	public static final String LOG_LOCATION = "iAuto.location";
	public static final String LOG_NET = "iAuto.net";
	public static final String LOG_SERVICE = "iAuto.service";

	// 私家车年审：6年内每2年一次，之后每年一次，满10年后不再提醒（注册后的月数）
	private static final int[] CAR_CHECK_MONTHS = { 24, 48, 72, 84, 96, 108, 120 };

	/**
	 * Logs at info level with the type constant as the tag, so each area can be filtered by tag.
	 */
	public static void writeLog(String type, String msg) {
		Log.i(type, msg);
	}

	/**
	 * 省份汉字 + 字母 + 5位字母或数字，且至少有一位数字（限行按最后一位数字），如"京A12345"。
	 */
	public static boolean isCarPlateValid(String plate) {
		// matches() needs the whole string to fit, so it must be exactly seven characters: one CJK
		// character, a capital letter, then five capitals or digits, with the lookahead requiring
		// a digit among them. "京A12345" passes; "京AABCDE" and "京a12345" fail.
		return plate != null && plate.matches("[\\u4e00-\\u9fa5][A-Z](?=.*\\d)[A-Z0-9]{5}");
	}

	public static boolean checkCarNumValid(String carNum) {
		return isCarPlateValid(carNum);
	}

	/**
	 * 车牌中最后一位数字，没有数字时为null。
	 */
	public static Integer getCarPlateLastNum(String plate) {
		// Scans from the end, so "京A123BC" gives 3.
		for (int i = plate.length() - 1; i >= 0; i--) {
			if (Character.isDigit(plate.charAt(i)))
				return plate.charAt(i) - '0';
		}
		return null;
	}

	/**
	 * 从今天起的下次车年审（当月最后一天结束），车辆超过10年时为null。
	 */
	public static Date calCarCheckDate(Date registration) {
		return carCheckAfter(registration, new Date());
	}

	/**
	 * lastEnd 那次之后的下次车年审，超过10年时为null。
	 */
	public static Date calNextCarCheckDate(Date registration, Date lastEnd) {
		return carCheckAfter(registration, lastEnd);
	}

	/**
	 * Tries each offset in order: it moves registration forward by that many months, sets the time
	 * to 23:59:59 on that month's last day, and returns the first such moment strictly after
	 * `after`. A car registered in mid-March gets its 24-month check at the end of March two years
	 * on.
	 */
	private static Date carCheckAfter(Date registration, Date after) {
		for (int months : CAR_CHECK_MONTHS) {
			Calendar c = Calendar.getInstance();
			c.setTime(registration);
			c.add(Calendar.MONTH, months);
			// Taken after the months are added, so a February target ends on the 28th or the 29th.
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);
			c.set(Calendar.SECOND, 59);
			if (c.getTime().after(after))
				return c.getTime();
		}
		// Reached when all seven moments fall at or before `after`, that is, when the car is past
		// its 120-month check.
		return null;
	}

	public static Date calLicenseCheckDate(Date last, int years) {
		Calendar c = Calendar.getInstance();
		c.setTime(last);
		// Calendar keeps the time of day and moves a 29 February start to the 28th when the target
		// year is not a leap year.
		c.add(Calendar.YEAR, years);
		return c.getTime();
	}

	/**
	 * 车牌验证后调用。换了车（存着的用户GUID不同，MyCar先存的未验证车牌也算）时清掉旧车的
	 * 预约、提醒、违章、年审、保险、限行和4S店记录；save为true时保存用户；再取回并保存用户的
	 * 4S店信息。user为null或验证失败时什么也不做。
	 */
	public static void userChange(UserInfo user, boolean save) {
		if (user == null || user.getErrorCode() != WebIF.ERROR_CODE_NOERR)
			return;
		UserInfo old = UserInfo.load();
		// Having no saved user counts as a change; TextUtils.equals treats two null GUIDs as the
		// same user.
		if (old == null || !TextUtils.equals(old.getUserGUID(), user.getUserGUID())) {
			Context context = MyApplication.instance();
			BookInfo.clear(); // 连同保养标准
			RemindInfo.clear();
			BookNotify.clear();
			ViolationRecord.clear();
			FactoryInfo.clear();
			// 这几项下次读取时按新用户重建
			FileManager.clearData(context, AnnualCheckInfo.class);
			FileManager.clearData(context, InsuranceCheckInfo.class);
			FileManager.clearData(context, DrvRestrictNotify.class);
			MovementList.resetUpdateTime();
		}
		// Saving happens only after the old user was loaded above; saving first would make the
		// comparison always see the same user.
		if (save)
			user.save();
		if (!UtilTools.isNullString(user.getFactoryName())) {
			FactoryInfo info = WebIF.UpdateFactoryInfo(user.getFactoryName(), null);
			// Saved only when valid, so after a user change a failed fetch leaves no dealer
			// record.
			if (info != null && info.isValid())
				info.save();
		}
	}

	/**
	 * 服务器有更新的系统库时下载到 DbName.SYS_DATA_URL，确认是更新版本的库后替换 sys.db。
	 */
	public static void updateSysData() {
		Context context = MyApplication.instance();
		int version = DatabaseHelper.Instance(context).getDBVersion(DbName.SYS_DATA);
		SysDataCheck check = WebIF.UpdateSysData(version);
		// Returns without doing anything when the check failed or the server's version is not
		// newer than the installed one.
		if (check == null || check.getErrorCode() != WebIF.ERROR_CODE_NOERR || check.getLatestVersion() <= version)
			return;
		File tmp = context.getFileStreamPath(DbName.SYS_DATA_URL);
		UtilTools.saveUrlFile(check.getDbUrl(), tmp.getPath());
		try {
			// The downloaded file's own version is checked as well, so the installed library is
			// replaced only when the file itself reports a newer version.
			if (DatabaseHelper.getDBFileVersion(tmp.getPath()) > version) {
				InputStream in = new FileInputStream(tmp);
				DatabaseHelper.copyDataBase(DbName.SYS_DATA, in);
				in.close();
			}
		} catch (Exception e) {
			// Errors are only printed; the temporary file is deleted either way.
			e.printStackTrace();
		}
		tmp.delete();
	}

	/**
	 * 由 DownloadService 下载安装包到存储卡并安装。
	 */
	public static void appUpdate(String url) {
		Context context = MyApplication.instance();
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("url", url);
		// The package is saved at the root of external storage, under the file name taken from the
		// URL.
		intent.putExtra("path", new File(Environment.getExternalStorageDirectory(),
				UtilTools.fnameFromUrl(url)).getPath());
		context.startService(intent);
	}

	/**
	 * 保存的4S店信息中的店标，没有时为null。
	 */
	public static Bitmap loadLogo() {
		FactoryInfo info = FactoryInfo.load();
		if (info == null || UtilTools.isNullString(info.getLogo()))
			return null;
		byte[] data = Base64.decode(info.getLogo(), Base64.DEFAULT);
		// decodeByteArray returns null when the bytes are not an image, so a null result also
		// covers bad logo data.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 接在版本号后面：系统数据的版本。
	 */
	public static String getAppStatus() {
		return "（数据版本" + DatabaseHelper.Instance(MyApplication.instance()).getDBVersion(DbName.SYS_DATA) + "）";
	}

	/**
	 * 在当前线程按 UpdateWeatherTask 的优先顺序（中国气象、iAuto、Google）取天气，都失败时为null。
	 */
	public static WeatherForecastInfo fetchWeather(String cityName, boolean immediately) {
		int[] sources = { UpdateWeatherTask.WEATHER_SOURCE_CHINA, UpdateWeatherTask.WEATHER_SOURCE_IAUTO,
				UpdateWeatherTask.WEATHER_SOURCE_GOOGLE };
		for (int source : sources) {
			WeatherForecastInfo info = UpdateWeatherTask.fetch(MyApplication.instance(), cityName, source);
			if (info != null)
				return info;
		}
		return null;
	}

	public static void updateWidget(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context, WeatherWidget.class));
		// Views are built only when at least one weather widget is placed.
		if (ids.length > 0)
			manager.updateAppWidget(ids, WeatherWidget.updateViews(context, false));
	}

	/**
	 * 今日限行的提示，没有限行或今天已点过小部件的限行按钮时为null。
	 */
	public static String getDrvRestrict(String cityName, String carNum) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		// Both times are formatted as yyyyMMdd in the default time zone, so a click hides the
		// notice until midnight; a click time of 0 falls on the epoch's day and never matches
		// today.
		if (day.format(new Date(iAutoSetup.load().getDrvRestrictClickTime())).equals(day.format(new Date())))
			return null;
		String restrict = new DrivingRestrictProvider(MyApplication.instance()).getRestrictInfo(cityName, carNum);
		return restrict == null ? null : "今日限行" + restrict;
	}

	/**
	 * 小部件信息栏的文字，与 MainActivity.showBoardInfo 的顺序相同，没有时为null。
	 */
	public static String getBoardInfo() {
		BookInfo book = BookInfo.load();
		RemindInfo remind = RemindInfo.load();
		MaintainStandard standard = MaintainStandard.load();
		AnnualCheckInfo annual = AnnualCheckInfo.getInstance();
		InsuranceCheckInfo insurance = InsuranceCheckInfo.load();
		// The first match wins. The remind text applies only when no booking is saved. With a
		// booking, the maintenance standard comes before the booking remark. After those come the
		// car check, the licence check, and then traffic and commercial insurance.
		if (book == null && remind != null && remind.isValid())
			return remind.remindBook.getRemark();
		if (book != null && standard != null && standard.isValid())
			return standard.getContent();
		if (book != null && book.isValid())
			return book.getRemark();
		if (annual.isCheckValid(AnnualCheckInfo.CHECK_TYPE_CAR))
			return annual.carCheckremark;
		if (annual.isCheckValid(AnnualCheckInfo.CHECK_TYPE_LICENSE))
			return annual.licenseCheckremark;
		if (insurance.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_TRAFFIC))
			return insurance.trafficCheckremark;
		if (insurance.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL))
			return insurance.commercialCheckremark;
		return null;
	}
}
