/*
 * Runs a periodic background refresh of the app's stored car, booking, notice, weather and version
 * data. Each start request is queued to a private background looper thread, whose handler runs
 * doTask under a partial wake lock and then stops the service. doTask runs the refresh chain only
 * when at least two hours of elapsed realtime have passed since the trigger time saved in the
 * setup, or when that saved time is ahead of the clock. Either way it re-arms an elapsed-realtime
 * wakeup alarm that starts the service again. The steps share one try block, so an exception in
 * any step skips every later step in that cycle.
 */
package com.AlleMex.iAuto.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.base.ActivityManager;
import com.AlleMex.iAuto.base.BaseActivity;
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
import com.AlleMex.iAuto.location.LocRefresh;
import com.AlleMex.iAuto.location.MyLocation;
import com.AlleMex.iAuto.location.OnGetLocationListener;
import com.AlleMex.iAuto.util.FileManager;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.util.iAutoUtil;
import com.AlleMex.iAuto.webservice.ViolationApi;
import com.AlleMex.iAuto.webservice.WebIF;
import com.AlleMex.iAuto.window.MainActivity;

import java.util.HashMap;

public class UpdateService extends Service {

	/**
	 * Also used as the monitor for the wait/notify handshake between the service thread in
	 * fectchLocation and the location thread in LocationHandler.
	 */
	private ServiceHandler serviceHandler;
	private LocationHandler locationHandler;
	private Looper serviceLooper;
	/**
	 * Written only while holding the serviceHandler lock. It is reset to false before each
	 * location request, so the wait loop returns only after the current request finishes.
	 */
	private boolean isWeatherFetched;

	/**
	 * Used as the name of the worker thread.
	 */
	private static final String UPDATE_SERVICE = "com.allemex.iauto.service.autoupdate";

	/**
	 * A notification posted with an id already on screen replaces the earlier one. Remind and book
	 * notices share id 1, standard and common notices share 2, and annual and insurance checks
	 * share 3.
	 */
	private static final int NOTIFICATION_ID_BOOK = 1;
	private static final int NOTIFICATION_ID_STANDARD = 2;
	private static final int NOTIFICATION_ID_ANNUAL = 3;
	private static final int NOTIFICATION_ID_COMMON_NOTIFY = 4;
	private static final int NOTIFICATION_ID_VIOLATION_NOTIFY = 5;
	private static final int NOTIFICATION_ID_MESSAGE = 6;
	
	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms. It is compared against differences of
	 * SystemClock.elapsedRealtime values.
	 */
	public static final int AUTO_UPDATE_INTERVAL = 2 * 60 * 60 * 1000; // 2hours

	@Override
	public void onCreate() {
		// A single background-priority looper serializes all start requests, so doTask runs never
		// overlap and network or disk work stays off the main thread.
		HandlerThread thread = 					
				new HandlerThread(UPDATE_SERVICE, android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(serviceLooper);
	}

	@Override
	public void onDestroy() {
		// Looper.quit discards any messages still queued, so pending start requests are not run.
		serviceLooper.quit();
		super.onDestroy();
	}


	@Override
	public void onStart(Intent intent, int startId) {  	
		// Hands the request to the worker thread so onStart returns at once.
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {	
		onStart(intent, startId);		
		// START_STICKY lets the system recreate the service after it is killed. The handler does
		// not depend on the intent, so a recreated start still runs doTask.
		return START_STICKY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only through start requests such as the alarm
		// set in doTask.
		return null; 
	}

	private void showToast(String content){
	}

	private void doTask() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running through the network calls while the screen is
		// off. It is released at the end of doTask.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
		wl.acquire();
		Log.e("autoupdate", "service running");
		showToast("service updating");

		iAutoSetup setup = iAutoSetup.load();
		long last = setup.getLastTriggerTime();
		long now = SystemClock.elapsedRealtime();
		// Example: stored 1,000,000 and now 8,300,000 give 7,300,000, which is at least 7,200,000,
		// so the chain runs. elapsedRealtime restarts at zero on boot, so a time stored before a
		// reboot makes interval negative, which also triggers a run.
		long interval = now - last;
		
		if((AUTO_UPDATE_INTERVAL <= interval)
				|| (interval < 0)){
			// The new trigger time is saved before any step runs. A cycle whose steps throw still
			// counts, and the next attempt waits a full interval.
			last = SystemClock.elapsedRealtime();
			setup.setLastTriggerTime(last);
			setup.save();
			Log.e("autoupdate", "start updating");	
			
			try{
				queryViolation();
				
				userRegister();

				uploadUserInfo();
				
				updateFactoryInfo();
				
				updateRemind();

				updateBookNotify();

				updateMaintainStandard();

				updateDrvRestrict();

				updateCommonNotify();

				updateAnnualCheck();

				updateInsuranceCheck();
				
				updateMovements();
				
				updateWeather();

				checkLatestVersion();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// When no update ran, last keeps the stored time. For a stored 1,000,000 the alarm fires
		// at 8,200,000. Setting an alarm for an equal PendingIntent replaces the earlier alarm, so
		// only one restart is pending.
		Intent intent = new Intent(this, UpdateService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP uses the same clock base as the stored trigger time and wakes
		// the device to deliver the start.
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, last + AUTO_UPDATE_INTERVAL, pendingIntent);

		wl.release();
	}	

	private void queryViolation(){
		// The persisted map holds an earlier violation query. It is retried only while its
		// "success" entry is "false". Once the server answers without a server error, the entry
		// becomes "true" and is saved, so the result is reported once.
		HashMap<String, String> map = (HashMap<String, String>)FileManager.loadData(this, HashMap.class);
		if(map != null){
			String success = map.get("success");
			if("false".equals(success)){
				ViolationRecord record = ViolationApi.queryViolation(map);
				if((record != null) && (!record.isServerError())){
					map.put("success", "true");
					FileManager.saveData(this, map);
					String failed_time = map.get("failed_time");
					// The saved record and the notification text reuse the map's failed_time,
					// CarNum and CityName entries from the earlier failed query.
					String extraInfo = "您于" + failed_time + "所作的" + map.get("CarNum") + "在" + map.get("CityName") + 
							"的违章查询现已得到结果，请点击“查看”按钮获取详情。";
					record.setExtraInfo(extraInfo);
					record.save();
					String content = "您于" + failed_time + "所作的违章查询现已得到结果，请点击查看详情。";
					showNotification(getResources().getString(R.string.app_name), content, NOTIFICATION_ID_VIOLATION_NOTIFY);
				}
			}
		}
	}
	
	private void userRegister(){
		UserInfo userInfo = UserInfo.load();
		// Verification runs only while no GUID is stored. The returned GUID is kept only when the
		// error code is ERROR_CODE_NOERR; otherwise the next cycle tries again.
		if(UtilTools.isNullString(userInfo.getUserGUID())){
			UserInfo user = WebIF.UserVerify(userInfo.getCarNumber());
			if(user != null && user.getErrorCode() == WebIF.ERROR_CODE_NOERR){
				userInfo.setUserGUID(user.getUserGUID());
				userInfo.save();
			}
		}
	}
	
	private void uploadUserInfo(){
		UserInfo userInfo = UserInfo.load();
		// Uploads the stored user info on every cycle. The call's result is not checked.
		WebIF.UpdateUserInfo(userInfo);
	}
	
	private void updateFactoryInfo(){
		UserInfo userInfo = UserInfo.load();
		FactoryInfo info = FactoryInfo.load();
		if(userInfo != null){
			// A stored factory record is refreshed by sending its database name and timestamp.
			// Without one, the user is verified again and the result is handed to
			// iAutoUtil.userChange.
			if(iAutoUtil.checkCarNumValid(userInfo.getCarNumber())){
				if(info != null){
					FactoryInfo fInfo = WebIF.UpdateFactoryInfo(info.getDbName(), info.getTimeStamp());
					if(fInfo != null && fInfo.isValid()){
						fInfo.save();
					}
				}
				else{
					UserInfo user = WebIF.UserVerify(userInfo.getCarNumber());
					iAutoUtil.userChange(user, true);
				}
			}
		}
	}
	
	private void updateRemind(){
		UserInfo info = UserInfo.load();
		if (info == null)
			return;
		showToast("fetch remind: lastupdatetime: null");
		RemindInfo curRemind = WebIF.getMaintainRemind(info);
		if ((curRemind != null) && (curRemind.isValid())) {
			showToast("has new Remind");
			curRemind.save();
			BaseActivity ac = ActivityManager.getCurActivity();
			// A notification is shown only when getCurActivity returns null. The new remind is
			// saved either way.
			if (ac == null) {
				showNotification(getResources().getString(R.string.app_name), curRemind.remindBook.getContent(),
						NOTIFICATION_ID_BOOK);
			}
		} else {
			showToast("no Remind");
		}
	}
	
	private void updateBookNotify() {
		UserInfo info = UserInfo.load();
		if (info == null)
			return;
		showToast("fetch notify: lastupdatetime: null");
		BookNotify curNotify = WebIF.getBookNotify(info);
		if ((curNotify != null) && (curNotify.isValid())) {
			showToast("has new notify");
			curNotify.save();
			BaseActivity ac = ActivityManager.getCurActivity();
			if (ac == null) {
				// Uses the same id as the remind notification, so whichever is posted later
				// replaces the other.
				showNotification(getResources().getString(R.string.app_name), curNotify.notifyBook.getContent(),
						NOTIFICATION_ID_BOOK);
			}
		} else {
			showToast("no notify");
		}
	}

	private void updateMaintainStandard() {
		UserInfo info = UserInfo.load();
		BookInfo book = BookInfo.load();
		// The standard request is keyed by the bespoke guid of a valid stored booking, so nothing
		// is fetched without one.
		if((info == null) || (book == null) || (!book.isValid())){
			showToast("no available book info now");
			return;
		}

		showToast("fetch standard");
		MaintainStandard standard = WebIF.getMaintainStandard(info, book.getBespokeGuid());
		if((standard != null) && (standard.isValid())){
			showToast("has new standard");
			standard.save();
			BaseActivity ac = ActivityManager.getCurActivity();
			if(ac == null){
				showNotification(getResources().getString(R.string.app_name), standard.getContent(),
						NOTIFICATION_ID_STANDARD);
			}
		}
		else{
			showToast("no standard");
		}
	}

	private void updateDrvRestrict() {
		iAutoSetup setup = iAutoSetup.load();
		// Both the global notify switch and the driving-restriction switch must be on. Unlike the
		// other steps, this notice is shown whether or not an activity is current.
		if(!setup.isNotifyEnable() || !setup.isDrvRestrictEnable())
			return;

		DrvRestrictNotify notify = DrvRestrictNotify.load();
		if(notify.isNeedTopNotify()){
			showNotification(getResources().getString(R.string.app_name), notify.getRemark(),
					NOTIFICATION_ID_COMMON_NOTIFY);			
			// Clearing and saving the flag keeps the same restriction notice from being shown
			// again on later cycles.
			notify.setNeedTopNotify(false);
			notify.save();
		}
	}

	private void updateCommonNotify() {
		UserInfo userInfo = UserInfo.load();
		WeatherForecastInfo weather = WeatherForecastInfo.load();
		// The city comes from the cached forecast and stays null when none is saved.
		String cityName = null;
		if(weather != null)
			cityName = weather.getCityName();
		CommonNotify notify = WebIF.getCommonNotify(userInfo, cityName);

		if((notify != null) && (notify.isValid())){
			// A traffic-info notice is dropped without being saved while traffic info is disabled
			// in the setup.
			if((CommonNotify.NOTIFY_TYPE_TRAFFIC_INFO == notify.getNoticeType())
					&& (!iAutoSetup.load().isTrafficInfoEnable()))
				return;

			notify.save();
			BaseActivity ac = ActivityManager.getCurActivity();
			if(ac == null){
				showNotification(getResources().getString(R.string.app_name), notify.getTitle(),
						NOTIFICATION_ID_STANDARD);
			}
		}
	}

	private void updateAnnualCheck() {
		// Each check type is handled on its own. Its flag is cleared and saved only when the
		// notification was actually shown. While an activity is current, the notice stays pending
		// for a later cycle.
		AnnualCheckInfo info = AnnualCheckInfo.getInstance();

		// type 1: car check
		if((info.isCheckValid(AnnualCheckInfo.CHECK_TYPE_CAR)) && (info.needTopNotify(AnnualCheckInfo.CHECK_TYPE_CAR))){
			BaseActivity ac = ActivityManager.getCurActivity();
			if(ac == null){
				showNotification(getResources().getString(R.string.app_name), info.carCheckContent,
						NOTIFICATION_ID_ANNUAL);
				info.carCheckNeedTopNotify = false;
				info.save();
			}
		}

		// type 2: license check
		if((info.isCheckValid(AnnualCheckInfo.CHECK_TYPE_LICENSE)) && 
				(info.needTopNotify(AnnualCheckInfo.CHECK_TYPE_LICENSE))){
			BaseActivity ac = ActivityManager.getCurActivity();
			if(ac == null){
				showNotification(getResources().getString(R.string.app_name), info.licenseCheckContent,
						NOTIFICATION_ID_ANNUAL);
				info.licenseCheckNeedTopNotify = false;
				info.save();
			}
		}
	}

	private void updateInsuranceCheck() {
		// Follows the same pattern as updateAnnualCheck for the two insurance types. Both use the
		// annual id, so a later one replaces an earlier one.
		InsuranceCheckInfo info = InsuranceCheckInfo.load();

		// type 1: traffic insurance
		if((info.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_TRAFFIC)) && 
				(info.needTopNotify(InsuranceCheckInfo.CHECK_TYPE_TRAFFIC))){
			BaseActivity ac = ActivityManager.getCurActivity();
			if(ac == null){
				showNotification(getResources().getString(R.string.app_name), info.trafficCheckContent,
						NOTIFICATION_ID_ANNUAL);
				info.trafficCheckNeedTopNotify = false;
				info.save();
			}
		}

		// type 2: commercial insurance
		if((info.isCheckValid(InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL)) && 
				(info.needTopNotify(InsuranceCheckInfo.CHECK_TYPE_COMMERCIAL))){
			BaseActivity ac = ActivityManager.getCurActivity();
			if(ac == null){
				showNotification(getResources().getString(R.string.app_name), info.commercialCheckContent,
						NOTIFICATION_ID_ANNUAL);
				info.commercialCheckNeedTopNotify = false;
				info.save();
			}
		}
	}

	private void checkLatestVersion(){
		VersionCheck info = WebIF.VersionCheck();
		if((info != null) && (info.getErrorCode() == WebIF.ERROR_CODE_NOERR)){
			VersionCheck last = VersionCheck.load();
			// The fetched info is saved only when nothing is stored or the version code differs,
			// so an unchanged version leaves the stored record alone.
			if((last == null) || (last.getVersionCode() != info.getVersionCode())){
				info.save();
			}
		}
	}

	private void showNotification(String ticker, String content, int NotifyId){
		NotificationManager notifyManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		// Builds the notification with auto-cancel on tap, default vibration and a sound from a
		// raw resource. The ticker is the text passed in.
		Notification notify = new Notification();
		notify.icon = R.drawable.logo;
		notify.tickerText = ticker;
		notify.flags |= Notification.FLAG_AUTO_CANCEL;// 点击通知后自动删除
		notify.defaults |= Notification.DEFAULT_VIBRATE;

		notify.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ibus);
		Intent mainIntent = new Intent(this, MainActivity.class);   

		// Request code 0 with no flags gives every notification the same PendingIntent, which
		// opens MainActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);

		notify.setLatestEventInfo(this, getResources().getText(R.string.app_name), content, pendingIntent);

		notifyManager.notify(NotifyId, notify);
	}	
	
	private void updateMovements(){
		UserInfo userInfo = UserInfo.load();
		if(userInfo != null){
			MovementList list = MovementList.load();
			// Passes the stored list's system date time, or null when no list is stored, to
			// WebIF.UpdateMovement. The new-message notification is shown before newList.update()
			// runs.
			MovementList newList = WebIF.UpdateMovement(userInfo, list == null ? null : list.getSystemDateTime());
			if(newList != null){
				if(newList.hasNewMsg()){
					showNotification(getResources().getString(R.string.app_name), 
							"您收到了一条新的消息，请进入程序点击最新消息查看！", NOTIFICATION_ID_MESSAGE);
				}
				newList.update();
			}
		}
	}
	
	private void updateWeather(){
		WeatherForecastInfo info = WeatherForecastInfo.load();
		String cityName = null;
		// isImmediatly is true only when no forecast is cached. A cached forecast that is not old
		// ends the step early.
		boolean isImmediatly = false;
		if(info != null){
			cityName = info.getCityName();
			if(!info.isOld())
				return;
		}
		else{
			isImmediatly = true;
		}
		
		// Without a cached city, the last valid location's city is used. If neither yields a
		// non-empty name, fectchLocation blocks until a location-based fetch finishes.
		if((cityName == null) && (LocRefresh.instance().curValidLoc() != null))
			cityName = LocRefresh.instance().curValidLoc().getCity();
		
		if((cityName != null) && (!cityName.equals(""))){
			fetchWeather(cityName, isImmediatly);
		}
		else{
			fectchLocation();
		}
	}
	
	/**
	 * Message codes for LocationHandler. Each stage posts the next, in the order update start,
	 * location fixed, weather start, weather finished.
	 */
	private static final int EVENT_LOCATION_FIXED = 0X65;
	private static final int EVENT_LOCATION_UPDATE_START = 0X64;
	private static final int EVENT_WEATHER_UPDATE_START = 0X66;
	private static final int EVENT_WEATHER_UPDATE_FINISHED = 0X67;
	
	// Locates the device on a separate thread and blocks until the weather has been fetched
	private void fectchLocation(){
		// A new looper thread is started for every location request.
		HandlerThread thread = new HandlerThread("updateLocation", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		locationHandler = new LocationHandler(thread.getLooper());
		// Reset before the first message is sent, so a completion from this request cannot be
		// missed.
		isWeatherFetched = false;
		locationHandler.sendEmptyMessage(EVENT_LOCATION_UPDATE_START);
		
		// This blocks the service thread until LocationHandler reaches
		// EVENT_WEATHER_UPDATE_FINISHED and calls notify on the same serviceHandler monitor; the
		// flag keeps a notify sent before the wait from being lost.
		synchronized(serviceHandler){
			try {
				while(!isWeatherFetched)
					serviceHandler.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void fetchWeather(String cityName, boolean isImmediatly) {
		WeatherForecastInfo info = iAutoUtil.fetchWeather(cityName, isImmediatly);
		if(info != null){
			info.save();
		}
	}
	
	private final class LocationHandler extends Handler{

		public LocationHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(EVENT_LOCATION_UPDATE_START == msg.what){
				// The listener reacts only to onAddressUpdated. It posts FIXED and then
				// WEATHER_UPDATE_START, which this looper handles in that order, so updates stop
				// before the weather is fetched.
				LocRefresh.instance().start(new OnGetLocationListener(){
					@Override
					public void onAddressUpdated(MyLocation myLoc) {
						locationHandler.sendEmptyMessage(EVENT_LOCATION_FIXED);
						locationHandler.sendEmptyMessage(EVENT_WEATHER_UPDATE_START);
					}
					@Override
					public void onLocationUpdated(MyLocation myLoc) {
					}}, true);
			}
			else if(EVENT_LOCATION_FIXED == msg.what){
				LocRefresh.instance().stop();
			}
			else if(EVENT_WEATHER_UPDATE_START == msg.what){
				MyLocation loc = LocRefresh.instance().curValidLoc();
				// With no valid location, the fetch is still made with a null city, so the waiting
				// service thread is released in every case.
				if(loc == null){
					fetchWeather(null, true);
				}
				else{
					fetchWeather(loc.getCity(), true);
				}
				locationHandler.sendEmptyMessage(EVENT_WEATHER_UPDATE_FINISHED);
			}
			else if(EVENT_WEATHER_UPDATE_FINISHED == msg.what){
				synchronized(serviceHandler){
					// The flag is set and notify is called under the same lock the waiter holds,
					// which pairs with the while loop in fectchLocation.
					isWeatherFetched = true;
					serviceHandler.notify();
				}
			}
		}
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			UtilTools.PerformanceTester t = new UtilTools.PerformanceTester();
			iAutoUtil.writeLog(iAutoUtil.LOG_SERVICE, "update service start");
			// doTask arms the next alarm before stopSelf ends the service. The alarm then starts a
			// new run, and the elapsed time of this run is logged.
			doTask();
			stopSelf(); 
			iAutoUtil.writeLog(iAutoUtil.LOG_SERVICE, "update service end, last: " + t.get_interval());
		}
	}
}
