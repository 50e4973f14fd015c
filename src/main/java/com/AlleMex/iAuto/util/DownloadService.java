/*
 * Runs one background download, shows its progress in a status notification, then launches
 * installation. onCreate wires a DownloadManagerAsync to this service as its complete, update and
 * error listener, and starts a worker that posts the notification and waits on a
 * ConditionVariable. onStart stores the url and path extras and opens the condition, and the
 * worker then starts the download. Every callback updates notification id 0, and both completion
 * and error cancel it and stop the service.
 */
package com.AlleMex.iAuto.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.AlleMex.iAuto.R;
import com.AlleMex.iAuto.window.MainActivity;

public class DownloadService extends Service implements DownloadManagerAsync.OnDownloadCompleteListener,DownloadManagerAsync.OnDownloadUpdateListener,DownloadManagerAsync.OnDownloadErrorListener{

	private String downUrl;
	private String setupPath;
	
	private NotificationManager mNM;
	private ConditionVariable mCondition;
	private DownloadManagerAsync mDManager;
	
	private Notification notification;

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) { // 被系统重启时没有下载地址
			stopSelf();
			return;
		}
		Bundle bundle = intent.getExtras();
		 downUrl = bundle.getString("url");
		 setupPath = bundle.getString("path");
		 // The fields are written before opening, so the worker reads them once block returns. A
		 // later start overwrites them, and the condition stays open.
		 mCondition.open();
	}

	@Override
	public void onCreate() {
		mDManager = new DownloadManagerAsync();
		mDManager.setOnDownloadCompleteListener(this);
		mDManager.setOnDownloadUpdateListener(this);
		mDManager.setOnDownloadErrorListener(this);
		
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Thread notifyingThread = new Thread(null, mTask, "DownloadService");
		// Must be assigned before the thread starts below, because the worker calls block on it
		// straight away.
		mCondition = new ConditionVariable(false);
		
		Toast.makeText(this, "开始下载程序...", Toast.LENGTH_SHORT).show();
		
		notifyingThread.start();
	}

	@Override
	public void onDestroy() {
		// Releases the worker if it is still waiting, so its thread is not left blocked after the
		// service ends.
		mCondition.open();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    private Runnable mTask = new Runnable() {
        public void run() {

        	// Runs before blocking, so the notification exists before any download callback writes
        	// to it.
        	showNotification();
        	mCondition.block(); // onStart取得下载地址后再下载
        	
        	mDManager.download(downUrl, setupPath);
        }
    };

    private void showNotification() {
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0,new Intent(this, MainActivity.class), 0);

    	notification = new Notification(android.R.drawable.stat_sys_download,"正在下载...", System.currentTimeMillis());
    	notification.contentView = new RemoteViews(getPackageName(),R.layout.notification_down);
    	notification.contentIntent = contentIntent;
        mNM.notify(0, notification);

    }
    
	@Override
	public void onDownloadComplete(DownloadManagerAsync manager,Object result) {
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "开始安装...";
		mNM.notify(0, notification);

		startActivity(UtilTools.setupApp(setupPath));
		mNM.cancel(0);
		stopSelf();
	}

	@Override
	public void onDownloadUpdate(DownloadManagerAsync manager, int percent) {
		// percent is drawn on a bar whose maximum is 100; a value of 42 puts the bar at 42 and
		// shows the text "42%".
		notification.contentView.setProgressBar(R.id.Pb_notification, 100, percent, false);
		notification.contentView.setTextViewText(R.id.TxtDownUpdate, percent+"%");
		
		mNM.notify(0, notification);
	}

	@Override
	public void onDownloadError(DownloadManagerAsync manager, Exception e) {
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "下载失败...";
		mNM.notify(0, notification);
		mNM.cancel(0);
		stopSelf();
	}

}
