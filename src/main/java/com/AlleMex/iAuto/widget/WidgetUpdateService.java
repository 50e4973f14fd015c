/*
 * Runs a weather refresh for the widget on a background thread and then stops itself. Each start
 * posts its intent to ServiceHandler. That thread marks the widget as loading, redraws it, and for
 * the saved forecast's city runs an UpdateWeatherTask from a second HandlerThread, then waits on
 * the serviceHandler monitor. The task's callback clears the loading flag and either saves the new
 * forecast or redraws the widget. It then posts a finish message that sets isWeatherUpdated and
 * wakes the waiting thread.
 */
package com.AlleMex.iAuto.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.AlleMex.iAuto.bean.WeatherForecastInfo;
import com.AlleMex.iAuto.util.UpdateWeatherTask;
import com.AlleMex.iAuto.util.UtilTools;
import com.AlleMex.iAuto.util.iAutoUtil;

public class WidgetUpdateService extends Service {
	private static final String WIDGET_COMMAND_SERVICE = "com.allemex.iauto.service.widgetcommandservice";
	private ServiceHandler serviceHandler;
	private WeatherHandler weatherHandler;
	/**
	 * Written under the serviceHandler monitor by the weather thread and read by the wait loop; it
	 * is reset before each fetch.
	 */
	private boolean isWeatherUpdated;
	private static final int EVENT_WEATHER_UPDATE_START = 100;
	private static final int EVENT_WEATHER_UPDATE_FINISHED = 101;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Every start request is queued to this single background thread, so refreshes run one at
		// a time.
		HandlerThread thread = new HandlerThread(WIDGET_COMMAND_SERVICE,
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		serviceHandler = new ServiceHandler(thread.getLooper());
	}

	@Override
	public void onDestroy() {
		serviceHandler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}


	@Override
	public void onStart(Intent intent, int startId) {
		Message msg = serviceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		serviceHandler.sendMessage(msg);
	}

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			UtilTools.PerformanceTester pt = new UtilTools.PerformanceTester();
			iAutoUtil.writeLog(iAutoUtil.LOG_SERVICE, "widget update weather service start");
			doTask((Intent) msg.obj);
			// Reached only after the fetch has finished, because doTask blocks until then.
			WidgetUpdateService.this.stopSelf();
			iAutoUtil.writeLog(iAutoUtil.LOG_SERVICE, "widget update weather service end, last: " 
			    + pt.get_interval());
		}
	}
	
	private void doTask(Intent intent){
	    // Set before the redraw so that updateMidButton shows the refreshing indicator while the
	    // fetch runs.
	    WeatherWidget.setIsLoading(true);
	    iAutoUtil.updateWidget(this);
	    WeatherForecastInfo weatherForecastInfo = WeatherForecastInfo.load();
	    // With no forecast saved there is no city to refresh.
	    if(null == weatherForecastInfo){
	        onWeatherUpdated(null);
	        return;
	    }
	    fetchWeather(weatherForecastInfo.getCityName());
	}
	
	private void fetchWeather(String cityName){
	    // A new thread and handler are created for every fetch, replacing the weatherHandler
	    // field; the thread is quit once the fetch has reported.
	    HandlerThread thread = new HandlerThread("updateWeather", Process.THREAD_PRIORITY_BACKGROUND);
	    thread.start();
	    weatherHandler = new WeatherHandler(thread.getLooper());
	    isWeatherUpdated = false;
	    Message msg = weatherHandler.obtainMessage();
	    msg.what = EVENT_WEATHER_UPDATE_START;
	    msg.obj = cityName;
	    weatherHandler.sendMessage(msg);
	    // Block the service thread until the weather thread reports completion
	    synchronized (serviceHandler) {
	        try{
	            // Woken by WeatherHandler calling notify on this same serviceHandler monitor; the flag
	            // keeps a completion reported before this wait from being lost.
	            while(!isWeatherUpdated)
	                serviceHandler.wait();
	        }catch(InterruptedException e){
	            e.printStackTrace();
	        }
	    }
	    thread.quit();
	}
	
	private final class WeatherHandler extends Handler {
		public WeatherHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if(EVENT_WEATHER_UPDATE_START == msg.what){
				new UpdateWeatherTask(
					WidgetUpdateService.this, 
					new UpdateWeatherTask.WeatherUpdateListener() {
						@Override
						public void onWeatherUpdated(WeatherForecastInfo w) {
							WidgetUpdateService.this.onWeatherUpdated(w);
							// Completion is posted back to the weather thread, where the FINISHED
							// branch sets the flag and notifies the waiting service thread.
							weatherHandler.sendEmptyMessage(EVENT_WEATHER_UPDATE_FINISHED);
						}
					}
				).execute((String)msg.obj);
			}else if(EVENT_WEATHER_UPDATE_FINISHED == msg.what){
				synchronized(serviceHandler){
					isWeatherUpdated = true;
					serviceHandler.notify();
				}
			}
		}
	}
	/**
	 * Clears the loading flag in every case. A null result only redraws the widget so the refresh
	 * button comes back, while a non-null result is saved without a redraw here.
	 */
	private void onWeatherUpdated(WeatherForecastInfo weatherForecastInfo){
	    WeatherWidget.setIsLoading(false);
	    if(null != weatherForecastInfo){
	        weatherForecastInfo.save();
	    }else{
	        iAutoUtil.updateWidget(WidgetUpdateService.this);
	    }
	}

}
