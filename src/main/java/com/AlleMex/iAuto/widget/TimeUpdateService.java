/*
 * An Android service that redraws the widget through iAutoUtil.updateWidget on every start command
 * and on every minute-tick broadcast it receives while it is alive.
 */
package com.AlleMex.iAuto.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.AlleMex.iAuto.util.iAutoUtil;

/**
 * Keeps the widget clock current: redraws the widget when started and on every minute tick while
 * it runs.
 */
public class TimeUpdateService extends Service {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so ticks arrive only between those two
	 * calls.
	 */
	private final BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			iAutoUtil.updateWidget(TimeUpdateService.this);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// TIME_TICK只能动态注册，每分钟一次
		registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		iAutoUtil.updateWidget(this);
		// START_STICKY asks the system to recreate the service after it is killed, which brings
		// the tick receiver back with onCreate.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mTimeTickReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
